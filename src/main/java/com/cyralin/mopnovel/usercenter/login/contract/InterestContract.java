/*
 * Groups the view interface through which InterestPresenter reports the loaded tags and the
 * outcome of a submission.
 */
package com.cyralin.mopnovel.usercenter.login.contract;

import com.cyralin.mopnovel.usercenter.login.bean.TagsBean;

/**
 * 阅读兴趣选择契约
 */
public class InterestContract {

    public interface InterestView {
        void onTagsLoaded(TagsBean tagsBean);

        void onSubmitFailed();

        void onSubmitSuccess();
    }
}
