/*
 * Declares the callbacks for the profile screen: head-image upload success or failure, profile
 * update outcome, task result and task messages.
 */
package com.cyralin.mopnovel.contract;

import com.cyralin.novel.bean.UpImageBean;

/**
 * 上传图片动作接口
 */
public class UpImageContract {

    public interface UpImageView {
        void onImageUploaded(UpImageBean bean);

        void onImageUploadFailed();

        void onUpdateSuccess();

        void onSignResult(boolean flag);

        void onTaskMessage(String msg);

        void onUpdateError(String msg);
    }
}
