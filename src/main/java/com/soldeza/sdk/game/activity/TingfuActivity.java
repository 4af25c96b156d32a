/*
 * Reuses its parent's web screen and close button and changes only where the address comes from.
 */
package com.soldeza.sdk.game.activity;

/**
 * Shows the page given in the extra "urlp".
 */
public class TingfuActivity extends Community_Web_Activity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("urlp");
    }
}
