package com.vk.api.sdk;

public final class R {

    public static final class id {
        public static final int progress = 2131362144;
        public static final int webView = 2131362360;

        private id() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog = 2131558541;

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint = 2131820814;
        public static final int vk_confirm = 2131820815;
        public static final int vk_retry = 2131820816;

        private string() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 2131886622;

        private style() {
        }
    }

    private R() {
    }
}
