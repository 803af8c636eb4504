package org.chromium.net;

public final class R {
    private R() {
    }

    public final static class raw {
        private raw() {
        }

        public static int keep_cronet_api = 2131951636;
    }
}
