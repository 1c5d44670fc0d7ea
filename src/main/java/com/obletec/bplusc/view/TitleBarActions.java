/*
 * Callbacks, one per title bar button, that take no arguments and return nothing; the implementing
 * screen decides what each button does.
 */
package com.obletec.bplusc.view;

/**
 * 标题栏按钮的回调，由拥有标题栏的界面实现
 *
 * @see CMTitleBar
 */
public interface TitleBarActions
{
    void onBackClickListener();

    void onBookStoreClickListener();

    void onCatalogClickListener();

    void onListeningClickListener();

    void onMenuClickListener();

    void onSearchClickListener();

    void onSettingClickListener();

    void onWeatherClickListener();

    void onWlanRegistClickListener();
}
