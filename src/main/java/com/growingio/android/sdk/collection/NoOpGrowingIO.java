/*
 * Provides a GrowingIO whose overridden methods record nothing: the setters and track return this
 * so chained calls keep working, and trackFragment does nothing. Members not overridden here keep
 * GrowingIO's behavior. The constructor is package-private, so only code in this package can
 * create one.
 */
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Fragment;

import org.json.JSONObject;

public class NoOpGrowingIO extends GrowingIO {

        NoOpGrowingIO() {
        }

        /**
         * Returns this without binding, whatever width or title is passed.
         */
        @Override
        protected GrowingIO bindActivity(Activity activity, int width, String title) {
                return this;
        }

        /**
         * Values passed to setCS1 through setCS10 are dropped.
         */
        @Override
        public GrowingIO setCS1(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS2(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS3(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS4(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS5(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS6(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS7(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS8(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS9(String key, String value) {
                return this;
        }

        @Override
        public GrowingIO setCS10(String key, String value) {
                return this;
        }

        /**
         * Both fragment variants ignore their arguments.
         */
        @Override
        public void trackFragment(Activity activity, Fragment fragment) {
        }

        @Override
        public void trackFragment(Activity activity, android.support.v4.app.Fragment fragment) {
        }

        /**
         * The event name and its JSON properties are discarded, and nothing else happens.
         */
        @Override
        public GrowingIO track(String event, JSONObject obj) {
                return this;
        }

        @Override
        public GrowingIO setChannel(String channel) {
                return this;
        }

        /**
         * Each setPageName variant and setPageGroup leave the page name unchanged.
         */
        @Override
        public GrowingIO setPageName(Activity activity, String pageName) {
                return this;
        }

        @Override
        public GrowingIO setPageName(Fragment fragment, String pageName) {
                return this;
        }

        @Override
        public GrowingIO setPageName(android.support.v4.app.Fragment fragment, String pageName) {
                return this;
        }

        @Override
        public GrowingIO setPageGroup(Activity activity, String pageGroup) {
                return this;
        }

        /**
         * Accepts any number of ps values, including none, and ignores them all.
         */
        @Override
        public GrowingIO setPS(Activity activity, String... ps) {
                return this;
        }

}
