/*
 * Bean pair describing an image upload result: the outer bean holds primSign, errorCode and an
 * ImgInfoBean. The nested bean holds where the stored image can be reached (domain, URI, full
 * URL), its original name, its extension and its size and dimensions. Every member is a plain
 * getter/setter pair with no checks, so whatever fills the bean decides what is consistent. Unset
 * strings and imgInfo stay null, and unset ints stay 0.
 */
package com.cyralin.novel.bean;

public class UpImageBean {

    private String primSign;
    /**
     * Stays null until setImgInfo is called, so callers reading getImgInfo() must expect null.
     */
    private ImgInfoBean imgInfo;
    private String errorCode;

    public String getPrimSign() {
        return primSign;
    }

    public void setPrimSign(String primSign) {
        this.primSign = primSign;
    }

    public ImgInfoBean getImgInfo() {
        return imgInfo;
    }

    public void setImgInfo(ImgInfoBean imgInfo) {
        this.imgInfo = imgInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Declared static, so an ImgInfoBean can be created on its own without an enclosing
     * UpImageBean instance.
     */
    public static class ImgInfoBean {

        private String accessDomain;
        private String accessUri;
        private String primUri;
        private String originName;
        private String accessUrl;
        private String extension;
        /**
         * humanSize and imgSize are stored independently; setting one never updates the other.
         */
        private String humanSize;
        private int imgSize;
        /**
         * width and height read 0 when never set, which cannot be told apart from a real zero.
         */
        private int width;
        private int height;

        public String getAccessDomain() {
            return accessDomain;
        }

        public void setAccessDomain(String accessDomain) {
            this.accessDomain = accessDomain;
        }

        public String getAccessUri() {
            return accessUri;
        }

        public void setAccessUri(String accessUri) {
            this.accessUri = accessUri;
        }

        public String getPrimUri() {
            return primUri;
        }

        public void setPrimUri(String primUri) {
            this.primUri = primUri;
        }

        public String getOriginName() {
            return originName;
        }

        public void setOriginName(String originName) {
            this.originName = originName;
        }

        public String getAccessUrl() {
            return accessUrl;
        }

        public void setAccessUrl(String accessUrl) {
            this.accessUrl = accessUrl;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getHumanSize() {
            return humanSize;
        }

        public void setHumanSize(String humanSize) {
            this.humanSize = humanSize;
        }

        public int getImgSize() {
            return imgSize;
        }

        public void setImgSize(int imgSize) {
            this.imgSize = imgSize;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
