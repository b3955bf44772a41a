/*
 * On click, resumes load-more on the assigned fragment's adapter. The fragment must be set first.
 */
package com.cyralin.novel.base;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    BaseRVFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.adapter.resumeMore();
    }
}
