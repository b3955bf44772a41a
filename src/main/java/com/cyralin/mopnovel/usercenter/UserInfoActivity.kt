/*
 * Edits the signed-in user's profile on a single screen. info is a working copy taken from
 * AccountManager's account. Each editor (dialogs, date picker, city list, interest page, camera or
 * gallery) changes one field and calls save, which redraws the rows and submits the whole copy
 * through UserInfoPresenter. On success the account is refreshed; on error info is rebuilt from
 * the account, which undoes the edit. An avatar first goes through an upload request here and then
 * through the presenter.
 */
package com.cyralin.mopnovel.usercenter

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.ImageView
import android.view.View
import android.widget.TextView
import com.cyralin.mopnovel.R
import com.cyralin.mopnovel.contract.CityContract
import com.cyralin.mopnovel.contract.UpImageContract
import com.cyralin.mopnovel.presenter.CityPresenter
import com.cyralin.mopnovel.presenter.UserInfoPresenter
import com.cyralin.mopnovel.usercenter.bean.CityInfo
import com.cyralin.mopnovel.usercenter.bean.UpdateUserInfo
import com.cyralin.mopnovel.usercenter.callback.InputCallback
import com.cyralin.mopnovel.usercenter.dialog.InputDialog
import com.cyralin.mopnovel.usercenter.login.activity.SelectUserInterestActivity
import com.cyralin.mopnovel.util.CaptureFiles
import com.cyralin.novel.base.BaseActivity
import com.cyralin.novel.bean.ActiveLogInfo
import com.cyralin.novel.bean.MpAccountInfo
import com.cyralin.novel.bean.UpImageBean
import com.cyralin.novel.config.ApiUrls
import com.cyralin.novel.data.AccountManager
import com.cyralin.novel.data.MessageHub
import com.cyralin.novel.network.api.ApiClient
import com.cyralin.novel.network.api.ApiService
import com.cyralin.novel.stat.ReportManager
import com.cyralin.novel.util.DeviceInfo
import com.cyralin.novel.util.ToastUtils
import com.cyralin.novel.view.widget.TitleBar
import com.cyralin.novellibrary.image.ImageLoader
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * 编辑资料：头像（拍照或相册，上传到服务端）、昵称、性别、生日、城市、阅读兴趣；每改一项就提交一次。
 */
class UserInfoActivity : BaseActivity(), UpImageContract.UpImageView, CityContract.CityListView {

    companion object {
        /**
         * onActivityResult treats this code as the interest page's answer, with gender under
         * genderKey and tags under tagsKey.
         */
        val interestRequestCode = 1001
        val genderKey = "select_gender"
        val tagsKey = "intent_tags"
        val tagsChangedKey = "tags_changed"
        private const val CAMERA_REQUEST_CODE = 1002
        private const val GALLERY_REQUEST_CODE = 1003

        /**
         * tags may be null; a non-null value that differs from the account's tags is saved as soon
         * as the screen is created.
         */
        fun start(context: Context, tags: String?, activeLog: ActiveLogInfo?) {
            context.startActivity(Intent(context, UserInfoActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(tagsKey, tags)
                    .putExtra("json_log", activeLog))
        }
    }

    private val presenter = UserInfoPresenter(this)
    private val cityPresenter = CityPresenter(this)
    /**
     * The working copy of the profile; fromAccount replaces it wholesale on start and after a
     * failed update.
     */
    private var info = UpdateUserInfo()
    private var activeLog: ActiveLogInfo? = null
    private var nameDialog: InputDialog? = null
    private lateinit var avatarView: ImageView
    private lateinit var nameView: TextView
    private lateinit var sexView: TextView
    private lateinit var birthdayView: TextView
    private lateinit var cityView: TextView
    private lateinit var interestView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        val titleBar = findViewById<TitleBar>(R.id.userInfoTitleBar)!!
        titleBar.setTitelText(getString(R.string.user_info_title))
        titleBar.setLeftBtnOnClickListener(object : TitleBar.LeftBtnOnClickListener {
            override fun onClick() {
                finish()
            }
        })
        avatarView = findView(R.id.ivUserInfoAvatar)
        nameView = findView(R.id.tvUserInfoName)
        sexView = findView(R.id.tvUserInfoSex)
        birthdayView = findView(R.id.tvUserInfoBirthday)
        cityView = findView(R.id.tvUserInfoCity)
        interestView = findView(R.id.tvUserInfoInterest)
        findView<View>(R.id.layUserInfoAvatar).setOnClickListener { chooseAvatar() }
        findView<View>(R.id.layUserInfoName).setOnClickListener { editName() }
        findView<View>(R.id.layUserInfoSex).setOnClickListener { chooseSex() }
        findView<View>(R.id.layUserInfoBirthday).setOnClickListener { chooseBirthday() }
        findView<View>(R.id.layUserInfoCity).setOnClickListener { cityPresenter.loadCityList() }
        findView<View>(R.id.layUserInfoInterest).setOnClickListener {
            SelectUserInterestActivity.startForResult(this, activeLog, info.userTag, info.sex)
        }
        // The click listeners above read activeLog only when tapped, so setting it after them
        // still reaches the interest page.
        activeLog = intent.getSerializableExtra("json_log") as ActiveLogInfo?
        activeLog?.let { ReportManager.getInstance().sendActiveLog(it) }
        info = fromAccount()
        showInfo()
        // 从兴趣选择页带回的新标签
        val tags = intent.getStringExtra(tagsKey)
        // Example: with account tags "a,b" and extra "a,b,c", one save happens at once; an equal
        // or missing extra saves nothing.
        if (tags != null && tags != info.userTag) {
            info.userTag = tags
            save()
        }
    }

    private fun fromAccount(): UpdateUserInfo {
        val account: MpAccountInfo = AccountManager.getInstance().accountInfo
        val userInfo = UpdateUserInfo()
        // Example: an empty userName with nick "Reader" gives "Reader". orEmpty turns every null
        // into "", so later code can split and compare without null checks.
        userInfo.userName = (if (TextUtils.isEmpty(account.userName)) account.nick else account.userName).orEmpty()
        userInfo.sex = account.sex.orEmpty()
        userInfo.birthday = account.birthday.orEmpty()
        userInfo.provinceCode = account.provinceCode.orEmpty()
        userInfo.provinceName = account.provinceName.orEmpty()
        userInfo.cityCode = account.cityCode.orEmpty()
        userInfo.cityName = account.cityName.orEmpty()
        userInfo.headPic = account.headpic.orEmpty()
        userInfo.userTag = account.userTag.orEmpty()
        return userInfo
    }

    private fun showInfo() {
        nameView.text = info.userName
        // Sex codes: "1" is male and "2" is female; anything else, including "", shows an empty
        // row.
        sexView.text = when (info.sex) {
            "1" -> getString(R.string.user_info_male)
            "2" -> getString(R.string.user_info_female)
            else -> ""
        }
        birthdayView.text = info.birthday
        cityView.text = info.cityName
        interestView.text = info.userTag
        ImageLoader.load(this, avatarView, info.headPic, R.drawable.default_avatar)
    }

    private fun save() {
        // The row updates before the server answers; if the request fails, onUpdateError puts back
        // the account's values.
        showInfo()
        presenter.updateUserInfo(info)
    }

    private fun editName() {
        val builder = InputDialog.Builder(this)
        builder.setCallback(object : InputCallback {
            override fun onConfirm(inputText: String?) {
                // An empty name leaves the dialog open and shows a toast; only a non-empty name
                // closes the dialog and saves.
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.showCenterToast("昵称不可为空!")
                } else {
                    nameDialog?.dismiss()
                    info.userName = inputText
                    save()
                }
            }

            override fun onCancel(msg: String?) {
            }
        })
        // Kept in a field because onConfirm, which is built before the dialog exists, has to
        // dismiss it.
        nameDialog = builder.create()
        builder.setDefaultText(info.userName)
        nameDialog?.show()
    }

    private fun chooseSex() {
        val sexes = arrayOf(getString(R.string.user_info_male), getString(R.string.user_info_female))
        AlertDialog.Builder(this).setItems(sexes) { _, which ->
            info.sex = (which + 1).toString()
            save()
        }.show()
    }

    private fun chooseBirthday() {
        val calendar = Calendar.getInstance()
        // Example: "1990-05-07" sets the picker to 7 May 1990, with month 4 because Calendar
        // months start at 0; "" splits into one part, so the picker opens on today.
        val parts = info.birthday.split("-")
        if (parts.size == 3) {
            calendar.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
        }
        DatePickerDialog(this, { _, year, month, day ->
            info.birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            save()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun onCityListLoaded(cityList: List<CityInfo>, pinyin: List<String>) {
        // 按拼音排好的城市，每项前面是拼音首字母
        val names = cityList.map { it.pinyin.substring(0, 1).uppercase(Locale.US) + "  " + it.cityName }.toTypedArray()
        AlertDialog.Builder(this).setItems(names) { _, which ->
            val city = cityList[which]
            // Province and city are copied together, so the codes and names all come from the same
            // CityInfo.
            info.provinceCode = city.provinceCode
            info.provinceName = city.provinceName
            info.cityCode = city.cityCode
            info.cityName = city.cityName
            save()
        }.show()
    }

    override fun onCityLoadFailed() {
        ToastUtils.showToast(R.string.net_error)
    }

    private fun chooseAvatar() {
        val ways = arrayOf(getString(R.string.user_info_camera), getString(R.string.user_info_gallery))
        AlertDialog.Builder(this).setItems(ways) { _, which ->
            if (which == 0) {
                CaptureFiles.prepareCaptureFile(this)
                // The camera is launched only once CaptureFiles has a target Uri; the result
                // handler then reads the photo from CaptureFiles.capturePath.
                if (CaptureFiles.captureUri != null) {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, CaptureFiles.captureUri), CAMERA_REQUEST_CODE)
                }
            } else {
                startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), GALLERY_REQUEST_CODE)
            }
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results for any request code are ignored, and info is left
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            interestRequestCode -> {
                val extras = data?.extras ?: return
                val gender = extras.getString(genderKey)
                // A null or "0" gender keeps the current sex, while missing tags become "" and
                // clear the interests.
                if (gender != null && gender != "0") {
                    info.sex = gender
                }
                info.userTag = extras.getString(tagsKey).orEmpty()
                save()
            }
            // The camera wrote to the file prepared in chooseAvatar, so the bytes come from
            // capturePath rather than from data.
            CAMERA_REQUEST_CODE -> uploadImage(File(CaptureFiles.capturePath).readBytes())
            // A gallery result with no Uri, or with a Uri that yields no stream, uploads nothing.
            GALLERY_REQUEST_CODE -> data?.data?.let { uri ->
                contentResolver.openInputStream(uri)?.use { uploadImage(it.readBytes()) }
            }
        }
    }

    /**
     * 先把图片传到服务端，得到签过名的原图，再由 UserInfoPresenter 提交头像
     */
    private fun uploadImage(image: ByteArray) {
        // The progress dialog opened here is closed by onImageUploaded or onImageUploadFailed,
        // whichever ends the chain.
        showDialog()
        val apiService = ApiClient.createServiceNoCache(ApiService::class.java)
        val body = RequestBody.create(MediaType.parse("image/*"), image)
        // The token goes in the mf_token query parameter, and the whole image is sent as one body.
        ApiClient.subscribe<UpImageBean, Any>(apiService.uploadImageFile(ApiUrls.IMG_FILE_UPLOAD_URL + "?mf_token=" + DeviceInfo.getToken(), body),
                object : ApiClient.ApiCallback<UpImageBean> {
                    override fun onSuccess(result: UpImageBean?) {
                        // A reply without imgInfo is treated as a failure; otherwise
                        // UserInfoPresenter takes over submitting the head image.
                        if (result?.imgInfo == null) {
                            onImageUploadFailed()
                        } else {
                            presenter.uploadHeadImage(result)
                        }
                    }

                    override fun onError(message: String?) {
                        onImageUploadFailed()
                    }
                })
    }

    override fun onImageUploaded(bean: UpImageBean) {
        hideDialog()
        val url = bean.imgInfo?.accessUrl
        // An empty accessUrl counts as a failed upload; otherwise the URL becomes headPic and the
        // whole profile is saved.
        if (TextUtils.isEmpty(url)) {
            onImageUploadFailed()
        } else {
            info.headPic = url
            save()
        }
    }

    override fun onImageUploadFailed() {
        hideDialog()
        ToastUtils.showToast(R.string.user_info_upload_failed)
    }

    override fun onUpdateSuccess() {
        // 服务端的账号跟着改；性别变了，书城按它重排频道（别的资料改了，书城不必重载）
        val sexChanged = info.sex != AccountManager.getInstance().accountInfo.sex.orEmpty()
        AccountManager.getInstance().refreshAccountInfo(DeviceInfo.getToken(), object : AccountManager.AccountCallback {
            override fun onSuccess(accountInfo: MpAccountInfo?) {
                if (sexChanged) {
                    MessageHub.getInstance().postCode(24)
                }
            }

            override fun onFailure2(msg: String?) {
            }
        })
    }

    override fun onUpdateError(msg: String?) {
        // Falls back to the generic network message when the server sends none.
        ToastUtils.showCenterToast(if (TextUtils.isEmpty(msg)) getString(R.string.net_error) else msg)
        // Every field returns to the account's saved values, so all edits since the last
        // successful update are discarded on screen.
        info = fromAccount()
        showInfo()
    }

    override fun onSignResult(flag: Boolean) {
    }

    override fun onTaskMessage(msg: String?) {
        ToastUtils.showCenterToast(msg)
    }

    private fun <T : View> findView(id: Int): T = findViewById<T>(id)!!
}
