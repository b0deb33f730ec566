// Stand-in for the jlog file logger (not served by any registry): how large one log file may grow.
package com.jiongbull.jlog.storage.disk;

public class DiskConfigs {
    final long mCapacity;

    private DiskConfigs(long capacity) {
        mCapacity = capacity;
    }

    public static class Builder {
        private long mCapacity = Long.MAX_VALUE;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setCapacity(long capacity) {
            mCapacity = capacity;
            return this;
        }

        public DiskConfigs build() {
            return new DiskConfigs(mCapacity);
        }
    }
}
