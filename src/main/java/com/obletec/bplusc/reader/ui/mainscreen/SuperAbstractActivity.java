/*
 * Hosts pages, each a view implementing ManagedPage, inside a container that subclasses supply,
 * and shows one at a time. switchPage looks a page up in pageMap by its variables map and creates
 * it through createPage when it is absent. It then swaps the page into the container and drives
 * the lifecycle calls on the old and new page. Four shared overlays are inflated in onCreate,
 * attached on the first switch and raised by the show methods; pages reach them through
 * SuperAbstractView. Activity lifecycle, key and context-menu events go to the current page, and
 * onDestroy destroys every page before clear drops all references.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingHintView;
import com.obletec.bplusc.view.LogionLoadingHintView;

import java.util.HashMap;
import java.util.Iterator;

public abstract class SuperAbstractActivity extends CMActivity {
    protected final HashMap pageStates = new HashMap();
    /**
     * Page shown before the last switch; switchPage stops, pauses and detaches it.
     */
    protected ManagedPage previousPage;
    protected ManagedPage currentPage;
    /**
     * Pages keyed by their variables map. HashMap keys compare by contents, so an equal map finds
     * the same page, and changing a map after it has been used as a key breaks the lookup.
     */
    protected HashMap pageMap = new HashMap();
    /**
     * Variables of the page shown before and of the page shown now; switchPage compares the two by
     * reference.
     */
    protected HashMap previousVariables = new HashMap();
    protected HashMap pageVariables = new HashMap();
    private ViewGroup.LayoutParams containerParams;
    private LoadingHintView loadingHintView;
    private LogionLoadingHintView logionLoadingHintView;
    /**
     * Callback of the visible loading hint. It is shared by both hints and set to null whenever
     * either hint is hidden.
     */
    private LoadingCallback loadingCallback;
    private LoadingCancelView loadingCancelView;
    private LinearLayout loadingErrorView;
    private TextView cancelTitleView1;
    private TextView cancelTitleView3;
    private TextView cancelTitleView2;
    private Button cancelButton;
    /**
     * Focus-tab providers by id, read in onSaveInstanceState.
     */
    private HashMap focusTabs = new HashMap();
    /**
     * True from onCreate until the first switchPage, which attaches the overlays only while this
     * flag is set.
     */
    private boolean ready;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		AppConfig.init(this);
        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // Overlays are inflated without a parent and stay detached until the first switchPage adds
        // them to the container.
        this.loadingHintView = (LoadingHintView) factory.inflate(R.layout.loading_data_hint, null);
        this.logionLoadingHintView = (LogionLoadingHintView) factory.inflate(
                R.layout.logion_loading_data_hint, null);
        logionLoadingHintView.setBackgroundColor(ButtonDrawables.getColor(R.color.Loading_Background));

        this.loadingCancelView = (LoadingCancelView) factory.inflate(
                R.layout.loading_data_cancel_view, null);
        this.cancelTitleView1 = (TextView) this.loadingCancelView
                .findViewById(R.id.loading_data_cancel_view1);
        this.cancelTitleView3 = (TextView) this.loadingCancelView
                .findViewById(R.id.loading_data_cancel_view3);
        this.cancelTitleView2 = (TextView) this.loadingCancelView
                .findViewById(R.id.loading_data_cancel_view2);
        this.cancelButton = (Button) this.loadingCancelView
                .findViewById(R.id.loading_data_cancel_button);
        this.loadingErrorView = (LinearLayout) factory.inflate(R.layout.loading_data_error_view,
                null);

        ready = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentPage != null) {
			currentPage.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(currentPage!=null){	
			currentPage.onPause();
			// This runs after onPause, so a SuperAbstractView whose onPause cleared its resumed
			// flag ends up with the flag set to true again.
			currentPage.setResumed(true);
		}
	}

	@Override
	protected void onDestroy() {
        // Pages are destroyed before clear runs, because clear empties pageMap.
        Iterator iter = this.pageMap.keySet().iterator();
        while (iter.hasNext()) {
            ManagedPage page = (ManagedPage) this.pageMap.get(iter.next());
            if (page == null) {
                continue;
            }
            page.onDestroy();
        }
        clear();

        loadingHintView = null;
        logionLoadingHintView = null;
        loadingCancelView = null;
        loadingErrorView = null;
        containerParams = null;
        super.onDestroy();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Maps each registered id to its provider's current focus tab and skips null providers.
        // The map is stored as a Serializable HashMap.
        HashMap currentTab = new HashMap();
        for (Iterator iter = focusTabs.keySet().iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            FocusTabProvider provider = (FocusTabProvider) focusTabs.get(id);
            if (provider == null)
                continue;
            currentTab.put(id, provider.getFocusTab());
        }

        outState.putSerializable("currentTab", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // The page adds its menu items first, and the framework call follows.
        if (currentPage != null)
            currentPage.onCreateContextMenu(menu, v, menuInfo);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The page's result is ignored; the return value always comes from the framework.
        if (currentPage != null)
            currentPage.onContextItemSelected(item);

        return super.onContextItemSelected(item);
    }
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back while either loading hint is visible cancels the pending load and consumes the
        // event. onCancel runs first because hideLoadingHint drops the callback. Otherwise the
        // event reaches the current page below (or the framework, whose back closes the screen).
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((this.loadingHintView != null && this.loadingHintView
                    .getVisibility() == View.VISIBLE)
                    || (this.logionLoadingHintView != null && this.logionLoadingHintView
                            .getVisibility() == View.VISIBLE)) {
                if (loadingCallback != null) {
                    loadingCallback.onCancel();
                }

                hideLoadingHint();
                hideLogionLoadingHint();
                return true;
            }
        }
        // When a current page exists, its result is returned and the framework never sees the
        // event, so that page must handle back itself.
        if (currentPage != null) {
            return currentPage.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    protected final void switchPage(HashMap pageVariables) {
        // the overlay views are attached to the container only on the first switch
        if (getContainer() != null && ready) {
            getContainer().addView(loadingHintView, containerParams);
            getContainer().addView(logionLoadingHintView, containerParams);
            getContainer().addView(loadingCancelView, containerParams);
            getContainer().addView(loadingErrorView, containerParams);

            // After this block the cancel view and its button are visible, and both hints and the
            // error view start hidden.
            loadingCancelView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            loadingHintView.setVisibility(View.GONE);
            logionLoadingHintView.setVisibility(View.GONE);
            loadingErrorView.setVisibility(View.GONE);
        }

        // Any pending load is cancelled before the switch. The callback must run before the hide
        // calls, because they set it to null.
        if (loadingCallback != null) {
            loadingCallback.onCancel();
        }
        hideLoadingHint();
        hideLogionLoadingHint();
        this.ready = false;

        this.previousVariables = this.pageVariables;
        this.pageVariables = pageVariables;
        View currentPageView = null;

        // createPage must store the new page under this same map. If nothing is stored, the error
        // overlay becomes the current page, and the cast below requires that view to implement
        // ManagedPage.
        if (this.pageMap.get(pageVariables) == null) {
            createPage(pageVariables);
        }
        previousPage = this.currentPage;
        this.currentPage = (ManagedPage) this.pageMap.get(pageVariables);
        if (this.currentPage == null) {
            this.currentPage = (ManagedPage) this.loadingErrorView;
        }

        // The error overlay stays attached as an overlay and is only hidden; any other previous
        // page is removed from the container.
        if (!(previousPage instanceof LoadingErrorView)) {
            getContainer().removeView((View) previousPage);
        } else {
            hideErrorView();
        }

        if (this.currentPage instanceof ManagedPage) {
            currentPageView = (View) this.currentPage;
        }
        if (currentPageView != null) {
            if (!(currentPageView instanceof LoadingErrorView)) {
                // Index 0 places the page beneath the overlays added earlier.
                getContainer().addView(currentPageView, 0);
            } else {
                showErrorView();
            }
        }

        // This is a reference comparison. Calling switchPage twice with the same map object only
        // resumes the page. A new map, even one with equal contents, stops, saves and pauses the
        // old page, then updates and resumes the new one. If pageMap returns the same page for
        // that map, the page gets both sets of calls.
        if (pageVariables != this.previousVariables) {
            if (previousPage != null) {
                previousPage.onStop();
            }
            if (previousPage != null) {
                previousPage.savePageVariables();
                previousPage.onPause();
            }
            this.currentPage.updatePageVariables(pageVariables);
            this.currentPage.onResume();
        } else {
            this.currentPage.onResume();
        }

        getContainer().requestLayout();
    }

    public final Button getCancelButton() {
        return this.cancelButton;
    }

    /**
     * Does nothing once clear has run. Otherwise it hides the other overlays, raises this hint and
     * replaces any earlier callback.
     */
    public final void showLoadingHint(LoadingCallback callback) {
        if (this.loadingCancelView != null) {
            this.loadingCancelView.setVisibility(View.GONE);
            this.loadingErrorView.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
            this.logionLoadingHintView.setVisibility(View.GONE);
            this.loadingHintView.setVisibility(View.VISIBLE);
            this.loadingHintView.bringToFront();
            this.loadingHintView.startLoading();
            this.loadingCallback = callback;
        }
    }

    /**
     * Works like showLoadingHint for the login-style hint, but without the check for a cleared
     * state.
     */
    public final void showLogionLoadingHint(LoadingCallback callback) {
        this.loadingCancelView.setVisibility(View.GONE);
        this.loadingErrorView.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.loadingHintView.setVisibility(View.GONE);
        this.logionLoadingHintView.setVisibility(View.VISIBLE);
        this.logionLoadingHintView.bringToFront();
        this.logionLoadingHintView.startLoading();
        this.loadingCallback = callback;
    }

    /**
     * Sets the shared callback to null even when the other hint set it.
     */
    public final void hideLoadingHint() {
        if (this.loadingHintView != null) {
            this.loadingHintView.stopLoading();
            this.loadingHintView.setVisibility(View.GONE);
            this.loadingCallback = null;
        }
    }
    
    public final void hideLogionLoadingHint() {
        if (this.logionLoadingHintView != null) {
        	this.logionLoadingHintView.stopLoading();
        	this.logionLoadingHintView.setVisibility(View.GONE);
            this.loadingCallback = null;
        }
    }
    
    /**
     * Shows the cancel view and its shared button above the page. Any exception thrown while
     * styling them is printed and swallowed.
     */
    public final void showCancelView() {
        try {
            this.loadingErrorView.setVisibility(View.GONE);
            this.loadingCancelView.setBackgroundColor(ButtonDrawables
                    .getColor(R.color.background_color_oct));
            this.loadingCancelView.setVisibility(View.VISIBLE);
            this.cancelTitleView1.setTextColor(ButtonDrawables
                    .getColor(R.color.Unite_Black_Text));
            this.cancelTitleView3.setTextColor(ButtonDrawables
                    .getColor(R.color.Unite_Black_Text));

            this.cancelButton.setBackgroundDrawable(ButtonDrawables
                    .getDrawable(R.drawable.button_background));
            this.cancelButton.setVisibility(View.VISIBLE);
            this.loadingCancelView.bringToFront();

            // The second title is shown only when the network type is neither WIFI nor MOBILE_NET.
            if ((NetworkType.WIFI != NetworkManager.getInstance().getNetworkType())
                    && (NetworkType.MOBILE_NET != NetworkManager.getInstance().getNetworkType())) {
                this.cancelTitleView2.setTextColor(ButtonDrawables
                        .getColor(R.color.Unite_Black_Text));
                this.cancelTitleView2.setVisibility(View.VISIBLE);
            } else {
                this.cancelTitleView2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only the plain loading hint is hidden here; the login hint keeps its current state.
     */
    public final void showErrorView() {
        this.hideLoadingHint();
        this.loadingCancelView.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.loadingErrorView.setVisibility(View.VISIBLE);
        this.loadingErrorView.bringToFront();
    }

    public final void hideCancelView() {
        if (this.loadingCancelView != null) {
            this.loadingCancelView.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
        }
    }

    public final void hideErrorView() {
        if (this.loadingErrorView != null) {
            this.loadingErrorView.setVisibility(View.GONE);
        }
    }
	
    /**
     * Registering an id again replaces its earlier provider.
     */
    public final void registerFocusTab(String id, FocusTabProvider provider) {
        this.focusTabs.put(id, provider);
    }

    /**
     * Must put the page for this map into pageMap under the same map, because switchPage reads it
     * back right after this call.
     */
    protected abstract void createPage(HashMap pageVariables);
    
    public final View getLoadingHintView() {
        return this.loadingHintView;
    }
    
    public final View getLogionLoadingHintView() {
    	return this.logionLoadingHintView;
    }
    
    /**
     * Called several times during each switch. It must return the same attached group each time,
     * since both overlays and pages are added to it.
     */
    protected abstract ViewGroup getContainer();

    /**
     * Releases the overlays, then empties and sets to null the page maps and focus tabs, so
     * switchPage and registerFocusTab must not be called afterwards. The superclass clear runs
     * last.
     */
    @Override
    public void clear() {
        this.loadingCallback = null;
        if (this.loadingHintView != null) {
            this.loadingHintView.release();
            this.loadingHintView.destroyDrawingCache();
            this.loadingHintView = null;
        }

        if (this.logionLoadingHintView != null) {
            this.logionLoadingHintView.release();
            this.logionLoadingHintView = null;
        }

        if (this.loadingCancelView != null) {
            this.loadingCancelView.release();
            this.loadingCancelView = null;
        }

        if (this.loadingErrorView != null) {
            this.loadingErrorView.removeAllViews();
            this.loadingErrorView.setBackgroundDrawable(null);
            this.loadingErrorView = null;
        }
        this.cancelTitleView1 = null;
        this.cancelTitleView3 = null;
        this.cancelTitleView2 = null;

        if (this.cancelButton != null) {
            this.cancelButton.setBackgroundDrawable(null);
            this.cancelButton = null;
        }

        this.containerParams = null;
        this.currentPage = null;
        this.previousPage = null;

        if (this.pageStates != null) {
            this.pageStates.clear();
        }

        if (this.pageMap != null) {
            this.pageMap.clear();
            this.pageMap = null;
        }

        if (this.previousVariables != null) {
            this.previousVariables.clear();
            this.previousVariables = null;
        }

        if (this.pageVariables != null) {
            this.pageVariables.clear();
            this.pageVariables = null;
        }

        if (this.focusTabs != null) {
            this.focusTabs.clear();
            this.focusTabs = null;
        }

        super.clear();
    }
}
