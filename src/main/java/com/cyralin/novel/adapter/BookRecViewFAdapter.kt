/*
 * Fills a ViewFlipper with one inflated card per recommendation entry, each showing a shortened
 * title and a description. The constructor and notify run the same loop: onCreateView inflates a
 * card and adds it to the flipper, then onBindViewHolder gives the card's holder the stored list
 * and the entry's index. A tap on a card passes that index to the ActiveClickListener. The
 * listener is read when the tap happens, so it can be set after the cards are built.
 */
package com.cyralin.novel.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.cyralin.mopnovel.R
import com.cyralin.novel.model.RecommendFlipperModel.DataBean
import com.cyralin.novellibrary.utils.common.CommonUtils

/**
 *   book recm viewflipper adapter
 */
class BookRecViewFAdapter(dataList:MutableList<DataBean>?,vf:ViewFlipper?,context:Context) {

    /**
     * Backs position lookups in bindData; holds the latest list given to init or notify.
     */
    private var mDataList:MutableList<DataBean> = ArrayList()
    private var mVf:ViewFlipper? = null
    private var mContext:Context
    private var mViewHolder:ViewHolder? = null
    private var activeClickListener:ActiveClickListener? = null
    init {
        this.mVf = vf
        this.mContext = context

        // A null list leaves the flipper untouched and mDataList empty; otherwise the caller's
        // list object itself is kept.
        if(dataList != null){
            this.mDataList = dataList
            for(i in dataList) {
                var index = dataList.indexOf(i)
                onBindViewHolder(onCreateView(mVf), index)
            }
        }
    }


    fun notify(dataList:List<DataBean>?){
        if(dataList != null) {
            this.mDataList = dataList.toMutableList()
            // Old cards are removed first, otherwise each call would add a second set of cards
            // after the old ones.
            this.mVf?.removeAllViews()
            for(i in dataList) {
                var index = dataList.indexOf(i)
                onBindViewHolder(onCreateView(mVf), index)
            }
        }
    }

    fun setActiveClickListener(activeClickListener: ActiveClickListener) {
        this.activeClickListener = activeClickListener
    }

    /**
     * The card is inflated with no parent and then attached to the flipper; mViewHolder only ever
     * holds the most recent holder.
     */
    private fun onCreateView(vf:ViewFlipper?):ViewHolder {
        var view = LayoutInflater.from(this@BookRecViewFAdapter.mContext).inflate(R.layout.item_book_rc_vf_layout,null)
        this.mViewHolder = ViewHolder(view)

        vf?.addView(view)
        return mViewHolder!!
    }



    fun onBindViewHolder( viewHolder: ViewHolder?, position: Int){
        viewHolder?.bindData(mDataList,position)
    }



    inner class ViewHolder(view: View){
        private var tvVfTitle: TextView? = view.findViewById<View>(R.id.tvVFTitle) as TextView
        private var tvVfDesc: TextView? = view.findViewById<View>(R.id.tvVFDesc) as TextView
        private var llVF: LinearLayout? = view.findViewById<View>(R.id.llVF) as LinearLayout


        fun bindData(dataList: List<DataBean>?, position:Int) {
           // A null or empty list skips binding; otherwise position must be a valid index into
           // dataList.
           if(dataList!= null && !dataList.isEmpty()){
               val title = dataList[position].title
               // A null or empty title leaves the title view's text as it was.
               if(!TextUtils.isEmpty(title)){
                   tvVfTitle?.text = dealTitle(title!!)
               }
               tvVfDesc?.text = dataList[position].description
               llVF?.setOnClickListener {
                   activeClickListener?.goActive(position)
               }
           }
        }

        /**
         * Shortens a title to a width budget of 8: characters that CommonUtils.isChinese accepts
         * cost 2 and all others cost 1, and characters are kept while the running cost stays at or
         * under 8. If the whole title costs more than 8, the kept prefix is returned; otherwise
         * the title is returned unchanged. Example: five accepted characters cost 2, 4, 6, 8, 10,
         * so the first four are returned; "Abcdefghij" costs 10 and becomes "Abcdefgh".
         */
        private fun dealTitle(title: String): CharSequence {
            var tempCount = 0
            var desc = ""
            // Splitting on an empty string yields each character plus an empty string at both
            // ends, and the isEmpty check skips those.
            val splitTitle = title.split("")
            splitTitle.forEach {
                if (!TextUtils.isEmpty(it)) {
                    if(CommonUtils.isChinese(it)) tempCount+=2 else tempCount++


                    if(tempCount<=8){
                        desc+=it
                    }
                }
            }
            return if(tempCount>8){
                desc
            }else{
                title
            }
        }
    }

    interface ActiveClickListener{
        fun goActive(postion:Int)
    }
}
