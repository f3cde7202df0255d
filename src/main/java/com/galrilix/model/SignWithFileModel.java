/*
 * Wraps one FileModel with no setters: a file's type, key, URL, name, extra-info string, size and
 * md5 string.
 */
package com.galrilix.model;

import java.io.Serializable;

/** An uploaded file: null fileModel means the upload failed. */
public class SignWithFileModel implements Serializable {
    private FileModel fileModel;

    public FileModel getFileModel() {
        return fileModel;
    }

    /**
     * As a static nested class, a FileModel can exist without an enclosing SignWithFileModel
     * instance.
     */
    public static class FileModel implements Serializable {
        private int type;
        private String fileKey;
        private String fileUrl;
        private String name;
        private String fileExInfo;
        /**
         * size is a long, so values above 2147483647 fit, unlike the int fields in these models.
         */
        private long size;
        private String md5;

        public int getType() {
            return type;
        }

        public String getFileKey() {
            return fileKey;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getName() {
            return name;
        }

        public String getFileExInfo() {
            return fileExInfo;
        }

        public long getSize() {
            return size;
        }

        public String getMd5() {
            return md5;
        }
    }
}
