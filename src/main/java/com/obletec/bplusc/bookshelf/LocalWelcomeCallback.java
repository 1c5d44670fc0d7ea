/*
 * WelcomeCallback subclass that adds no behaviour. It passes activity to the base class and keeps
 * dialog as activity2.
 */
package com.obletec.bplusc.bookshelf;

final class LocalWelcomeCallback extends WelcomeCallback {
    final LocalMainActivity activity2;

    LocalWelcomeCallback(LocalMainActivity activity, LocalMainActivity dialog) {
        super(activity);
        this.activity2 = dialog;
    }
}
