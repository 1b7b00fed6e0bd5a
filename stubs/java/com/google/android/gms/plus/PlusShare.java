package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. The share screen is a plain send intent. */
public final class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Context context) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
