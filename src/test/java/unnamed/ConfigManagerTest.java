/*
 * Tests ConfigManager, whose constructors wrap many different objects: the activity, a menu
 * presenter or menu view, a cascading popup, clip data, a GMS client, a drawer, app bars, an
 * install receiver and a fragment host. Each test builds one kind and checks what its callbacks
 * forward or change. The settings tests export the pref_ preferences to JSON, import JSON back,
 * and read the report the import writes into the terminal's output view.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.gms.common.internal.GmsClient;
import com.google.android.material.appbar.AppBarLayout;

import de.kai_morich.serial_bluetooth_terminal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest extends TerminalTestBase {
    /**
     * Wraps the launched activity and is rebuilt for each test in start().
     */
    ConfigManager config;

    /** MainActivity with the terminal open, as the other terminal tests start. */
    @Override
    public void start() throws Exception {
        // The activity has to be launched first, since config is built around it.
        super.start();
        config = new ConfigManager(0, activity);
    }

    /**
     * Clears the output first, so the returned text is only this import's report. The main looper
     * is then idled so that any work the import posted has run before the output is read.
     */
    String importing(String json, boolean big) {
        f.outputView.setText("");
        config.importConfig(json, new TerminalSession(f), big);
        shadowOf(Looper.getMainLooper()).idle();
        return f.outputView.getText().toString();
    }

    /**
     * Export stores defaults for unset prefs, such as pref_newline "CR+LF", and keeps values that
     * were already set. The JSON holds package, date and config in that order. Config lists
     * exactly the pref_ keys, sorted, so a key like device_name is left out.
     */
    @Test
    public void exportStoresUnsetDefaultsAndListsEveryPrefSorted() throws Exception {
        prefs.edit().putBoolean("pref_echo_sent", false).putString("pref_macro_text_1", "hi").putString("device_name", "x").commit();
        String json = config.exportConfig();
        // Checked after the export, which is what wrote these defaults into the preferences.
        assertEquals("CR+LF", prefs.getString("pref_newline", null));
        assertTrue(prefs.getBoolean("pref_status_to_output", false));
        assertFalse(prefs.getBoolean("pref_echo_sent", true));
        JsonReader jr = new JsonReader(new StringReader(json));
        jr.beginObject();
        assertEquals("package", jr.nextName());
        assertEquals("com.example.serial_terminal", jr.nextString());
        assertEquals("date", jr.nextName());
        // The date is a space followed by eight digits, a dash and six digits.
        assertTrue(jr.nextString().matches(" [0-9]{8}-[0-9]{6}"));
        assertEquals("config", jr.nextName());
        ArrayList<String> keys = new ArrayList<>();
        jr.beginObject();
        while (jr.hasNext()) {
            keys.add(jr.nextName());
            jr.skipValue();
        }
        // The TreeSet gives the sorted order the export is expected to use.
        TreeSet<String> expected = new TreeSet<>();
        for (String key : prefs.getAll().keySet()) if (key.startsWith("pref_")) expected.add(key);
        assertEquals(new ArrayList<>(expected), keys);
        assertTrue(keys.contains("pref_input_mode"));
    }

    /**
     * Exports, then changes three prefs (one set false, one set to 0, one removed) and imports the
     * export back. All three are restored and listed by name in sorted order; every other exported
     * key counts as unchanged.
     */
    @Test
    public void importOfAnExportRestoresChangedSettings() {
        prefs.edit().putInt("pref_verbose_logging", 2).putInt("pref_macro_type_1", 1).putString("pref_charset", "UTF-8")
                .putString("pref_gatt_uuids_AA", "u").putBoolean("pref_override_gatt_AA", true).commit();
        String json = config.exportConfig();
        // Counted after the export, so the defaults it stored are included.
        long all = prefs.getAll().keySet().stream().filter(k -> k.startsWith("pref_")).count();
        prefs.edit().putBoolean("pref_echo_sent", false).putInt("pref_verbose_logging", 0).remove("pref_gatt_uuids_AA").commit();
        String out = importing(json, true);
        assertTrue(prefs.getBoolean("pref_echo_sent", false));
        assertEquals(2, prefs.getInt("pref_verbose_logging", 0));
        assertEquals("u", prefs.getString("pref_gatt_uuids_AA", null));
        // With 40 pref_ keys in the export, for example, the report reads "ignored 37 unchanged
        // values".
        assertTrue(out, out.contains("Importing configuration from file:\n- imported 3 changed values,pref_echo_sent,pref_gatt_uuids_AA,pref_verbose_logging\n- ignored " + (all - 3) + " unchanged values,"));
        assertFalse(out, out.contains("invalid"));
        assertFalse(out, out.contains("unknown"));
    }

    @Test
    public void importCountsInvalidAndUnknownValues() {
        // Single-quoted strings and bare names are accepted. Only pref_sendDelay and pref_font are
        // valid (2). Six values fail their checks: 'yes', 'a', '0', '1 ms', 'hex' and '2'. The
        // keys pref_nothing and other are unknown (2).
        String out = importing("{package:'com.example.serial_terminal', date:1, config:{pref_echo_sent:'yes', pref_macro_type_1:'a',"
                + " pref_text_size:'0', pref_sendDelay:'250', pref_delay:'1 ms', pref_displaymode:'hex', pref_input_mode:'2', pref_font:'monospace', pref_nothing:1, other:2}}", false);
        assertEquals("monospace", prefs.getString("pref_font", null));
        assertEquals("250", prefs.getString("pref_sendDelay", null));
        // Invalid values are not stored at all.
        assertFalse(prefs.contains("pref_text_size") || prefs.contains("pref_delay") || prefs.contains("pref_displaymode"));
        assertTrue(out, out.endsWith("Importing configuration from file:\n- imported 2 changed values\n- ignored 6 invalid values\n- ignored 2 unknown keys"));
    }

    /**
     * Five broken inputs: a foreign package, a second and empty config, trailing garbage, an
     * unterminated object, and 1.5 for an integer pref. Each reports failure and applies nothing,
     * not even the valid pref_delay.
     */
    @Test
    public void importOfABrokenFileAppliesNothing() {
        String ok = "package:'com.example.serial_terminal', config:{pref_delay:'7'}";
        for (String json : new String[]{"{package:'org.other', config:{pref_delay:'7'}}", "{" + ok + ", config:{}}",
                "{" + ok + " x", "{" + ok, "{" + ok.replace("'7'}", "'7', pref_verbose_logging:1.5}") + "}"}) {
            String out = importing(json, true);
            assertTrue(json + out, out.contains("import failed. No valid configuration found"));
            assertFalse(prefs.contains("pref_delay"));
        }
    }

    /**
     * A presenter-backed manager closes the whole root menu when a submenu closes. It passes
     * submenu openings to the presenter's callback and records the submenu's item id.
     */
    @Test
    public void presenterClosesTheRootMenuAndRecordsTheOpenSubmenu() {
        MenuModel root = new MenuModel();
        SubMenuModel sub = new SubMenuModel(root, new MenuItemModel(7));
        ActionPresenter presenter = new ActionPresenter();
        presenter.menu = root;
        ArrayList<Object> told = new ArrayList<>();
        ConfigManager cb = new ConfigManager(0, presenter);
        // With no callback set yet, opening a submenu reports false.
        assertFalse(cb.onOpenSubMenu(sub));
        presenter.callback = new PresenterCallback() {
            public void onCloseMenu(MenuModel menu, boolean all) { told.add(menu); }
            public boolean onOpenSubMenu(MenuModel menu) { return told.add(menu); }
        };
        cb.onCloseMenu(sub, true);
        assertFalse(root.open);
        assertTrue(cb.onOpenSubMenu(sub));
        assertEquals(7, presenter.openSubMenuId);
        // The root is not a submenu, so it yields false and the callback is not told.
        assertFalse(cb.onOpenSubMenu(root));
        assertEquals(Arrays.asList(sub, sub), told);
    }

    /**
     * A menu-view-backed manager forwards mode changes to the view's callback. An item is offered
     * to the toolbar's menu providers in order, and only then to the toolbar's item listener,
     * which here reaches the activity.
     */
    @Test
    public void menuViewForwardsModeChangesAndOffersItemsToProvidersThenTheWindow() {
        ActionMenuView view = new ActionMenuView();
        ArrayList<Object> told = new ArrayList<>();
        view.menuBuilderCallback = new MenuCallback() {
            public boolean onMenuItemSelected(MenuModel menu, MenuItem item) { return false; }
            public void onMenuModeChange(MenuModel menu) { told.add(menu); }
        };
        ConfigManager cb = new ConfigManager(0, view);
        MenuModel menu = new MenuModel();
        cb.onMenuModeChange(menu);
        MenuItem clear = new RoboMenuItem(R.id.clear);
        // Without an item click listener on the view, the item is not handled.
        assertFalse(cb.onMenuItemSelected(menu, clear));
        Toolbar toolbar = new Toolbar();
        view.onMenuItemClickListener = new ToolbarClickHandler(toolbar);
        toolbar.menuHostHelper.menuProviders.add(new ProviderEntry(() -> !told.add("first")));
        // The provider returns false and the toolbar has no item listener yet, so the item is
        // still unhandled.
        assertFalse(cb.onMenuItemSelected(menu, clear));
        toolbar.onMenuItemClickListener = new ToolbarItemClickAdapter(activity.getSupportActionBar());
        f.outputView.setText("abc");
        // The action bar adapter passes clear on to the activity, which empties the output.
        assertTrue(cb.onMenuItemSelected(menu, clear));
        assertEquals("", f.outputView.getText().toString());
        toolbar.menuHostHelper.menuProviders.add(new ProviderEntry(() -> true));
        f.outputView.setText("abc");
        // The second provider handles clear first, so the output keeps its text.
        assertTrue(cb.onMenuItemSelected(menu, clear));
        assertEquals("abc", f.outputView.getText().toString());
        // The first provider is asked on each of the three offers made after it was added.
        assertEquals(Arrays.asList(menu, "first", "first", "first"), told);
    }

    /**
     * Hovering an item schedules a task 200 ms later. When it runs, the menus shown after the
     * hovered one are closed and the item's submenu is opened. Leaving the item, or hovering
     * another item, cancels a task that has not run yet.
     */
    @Test
    public void hoverRunsItsTask200msLaterUnlessExitOrAnotherHoverCancelsIt() {
        CascadingPopup popup = new CascadingPopup();
        MenuModel outer = new MenuModel(), next = new MenuModel();
        popup.showingMenus.add(new PopupMenuInfo(outer));
        popup.showingMenus.add(new PopupMenuInfo(next));
        MenuItemModel item = new MenuItemModel(1);
        SubMenuModel sub = new SubMenuModel(outer, item);
        ConfigManager listener = new ConfigManager(0, popup);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        listener.onItemHoverEnter(outer, item);
        // One millisecond short of the delay, nothing has changed yet.
        looper.idleFor(Duration.ofMillis(199));
        assertTrue(next.open);
        looper.idleFor(Duration.ofMillis(1));
        assertFalse(next.open);
        assertTrue(sub.open);
        // Reset so that any later run of the task would be visible.
        next.open = true;
        sub.open = false;
        listener.onItemHoverEnter(outer, item);
        listener.onItemHoverExit(outer, null);
        looper.idleFor(Duration.ofMillis(300));
        listener.onItemHoverEnter(outer, item);
        // This hover replaces the pending one, and after the wait the first item's submenu is
        // still closed.
        listener.onItemHoverEnter(next, new MenuItemModel(2));
        looper.idleFor(Duration.ofMillis(300));
        assertTrue(next.open);
        assertFalse(sub.open);
    }

    /**
     * The remaining constructors wrap platform objects. Clip data with source 2 builds a
     * content-info wrapper (kind 13). Other forms wrap a content URI, an EditText or TextView, an
     * access-ordered map, a factory pair and a context triple. Kind 8 takes page callbacks without
     * any delegate.
     */
    @Test
    public void otherKindsWrapTheirPlatformObjects() {
        ClipData clip = ClipData.newPlainText("l", "t");
        ConfigManager builder = new ConfigManager(clip, 2);
        Bundle extras = new Bundle();
        builder.setExtras(extras);
        builder.setFlags(1);
        builder.setLinkUri(Uri.parse("http://x"));
        ConfigManager info = (ConfigManager) builder.build().compat;
        assertEquals(13, info.kind);
        assertEquals(1, info.getFlags());
        assertSame(clip, info.getClip());
        assertEquals(2, info.getSource());
        assertSame(extras, info.getContentInfo().getExtras());
        assertEquals(Uri.parse("http://x"), info.getContentInfo().getLinkUri());
        assertEquals("ContentInfoCompat{" + info.getContentInfo() + "}", info.toString());
        Uri content = Uri.parse("content://a/b");
        ConfigManager input = new ConfigManager(content, new ClipDescription("d", new String[]{"image/png"}), null);
        assertEquals(content, ((ContentInputInfo) input.delegate).info.getContentUri());
        EditText edit = new EditText(activity);
        assertSame(edit, ((InsetsPair) new ConfigManager(edit).delegate).editText);
        assertSame(edit, ((TextViewHelper) new ConfigManager((TextView) edit).delegate).textView);
        LinkedHashMap<String, Integer> lru = (LinkedHashMap<String, Integer>) new ConfigManager(23).delegate;
        lru.put("a", 1);
        lru.put("b", 2);
        lru.get("a");
        // Access order: get("a") moves "a" behind "b".
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(lru.keySet()));
        Object[] factories = (Object[]) ((ObjectHolder) new ConfigManager(0).delegate).value;
        assertArrayEquals(new Object[]{DefaultComponent.INSTANCE, ConfigManager.POOL}, factories);
        MultiPurposeHolder context = (MultiPurposeHolder) new ConfigManager(0, new ContextHolder(app)).get();
        assertSame(app, context.first);
        assertEquals(14, ((TabIndicatorHelper) context.second).kind);
        assertEquals(13, ((TabIndicatorHelper) context.third).kind);
        ConfigManager pages = new ConfigManager(8);
        pages.onPageScrolled(1, 0.5f);
        pages.onPageSelected(1);
        pages.onPageScrollStateChanged(1);
        // The page callbacks run without touching the delegate, which stays null.
        assertNull(pages.delegate);
    }

    /**
     * Status 0 asks the service broker, as transaction 46 with the client's scopes. A failed
     * status (8) is dropped while no failure listener is set, and goes to the listener once one
     * is.
     */
    @Test
    public void bindingReportAsksForTheServiceOrTellsTheFailedListener() {
        ArrayList<Object> seen = new ArrayList<>();
        GmsClient client = new GmsClient(Looper.getMainLooper(), Collections.singleton("scope"));
        client.serviceBroker = new GmsServiceBrokerProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Checks the interface token the proxy writes before the arguments.
                data.enforceInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
                seen.add(code);
                seen.add(data.createStringArrayList());
                reply.writeNoException();
                return true;
            }
        });
        ConfigManager cb = new ConfigManager(0, client);
        cb.onReportServiceBinding(new ConnectionStatus(0));
        ConnectionStatus failed = new ConnectionStatus(8);
        cb.onReportServiceBinding(failed);
        client.connectionFailedListener = new ObjectHolder((ConnectionFailedListener) seen::add);
        cb.onReportServiceBinding(failed);
        assertEquals(Arrays.asList(46, Collections.singletonList("scope"), failed), seen);
    }

    /**
     * Dismiss acts only on a drawer that is open and unlocked: it closes it and moves it fully off
     * screen. A closed drawer or lock mode 2 gives false.
     */
    @Test
    public void drawerDismissClosesAnOpenUnlockedDrawerOnly() {
        DrawerLayout layout = new DrawerLayout(activity);
        View drawer = new View(activity);
        DrawerLayoutParams lp = new DrawerLayoutParams(200, -1, Gravity.LEFT);
        layout.addView(drawer, lp);
        ConfigManager dismiss = new ConfigManager(0, layout);
        assertFalse(dismiss.perform(drawer));
        lp.opened = true;
        lp.onScreen = 1;
        lp.lockMode = 2;
        assertFalse(dismiss.perform(drawer));
        lp.lockMode = 0;
        assertTrue(dismiss.perform(drawer));
        assertFalse(lp.opened);
        assertEquals(0f, lp.onScreen, 0f);
    }

    /**
     * Both listeners return the insets they are given, keep the first insets, and request layout
     * only when the values change. Equal values in a new object keep the old one without a
     * relayout. A nonzero top inset turns drawing on for the bar, whose status bar foreground is
     * set, and for the coordinator; a zero top turns the coordinator's off again.
     */
    @Test
    public void barsKeepChangedInsetsAndRelayoutOnlyOnChange() {
        AppBarLayout bar = new AppBarLayout(activity);
        CoordinatorLayout coordinator = new CoordinatorLayout(activity, null);
        View child = new View(activity);
        child.setFitsSystemWindows(true);
        coordinator.addView(child, new CoordinatorParams(-1, -1));
        bar.setFitsSystemWindows(true);
        bar.statusBarForeground = new ColorDrawable(0xff0000ff);
        InsetsHolder top = insets(24), same = insets(24), none = insets(0);
        ConfigManager barListener = new ConfigManager(5, bar), listener = new ConfigManager(0, coordinator);
        assertSame(top, barListener.onApplyWindowInsets(bar, top));
        assertTrue(bar.isLayoutRequested());
        assertFalse(bar.willNotDraw());
        // Laying out clears the pending request, so the next check shows whether a new one was
        // made.
        bar.layout(0, 0, 1, 1);
        barListener.onApplyWindowInsets(bar, same);
        assertSame(top, bar.lastInsets);
        assertFalse(bar.isLayoutRequested());
        assertSame(top, listener.onApplyWindowInsets(coordinator, top));
        assertTrue(coordinator.drawStatusBarBackground);
        assertFalse(coordinator.willNotDraw());
        coordinator.layout(0, 0, 1, 1);
        listener.onApplyWindowInsets(coordinator, same);
        assertSame(top, coordinator.lastInsets);
        assertFalse(coordinator.isLayoutRequested());
        listener.onApplyWindowInsets(coordinator, none);
        assertTrue(coordinator.isLayoutRequested());
        assertFalse(coordinator.drawStatusBarBackground);
        assertTrue(coordinator.willNotDraw());
    }

    /**
     * Builds insets with only a top system window inset, in pixels.
     */
    static InsetsHolder insets(int top) {
        return new InsetsHolder(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build());
    }

    /**
     * The receiver reports result 7 with an IOException. The ordered broadcast's final receiver
     * sees 7 as the result code, and the tag ProfileInstaller gets an error entry
     * "RESULT_IO_EXCEPTION" carrying the exception.
     */
    @Test
    public void profileInstallResultIsLoggedByNameAndSetAsResultCode() {
        app.registerReceiver(new ProfileInstallReceiver() {
            public void onReceive(Context c, Intent i) { new ConfigManager(0, this).onResultReceived(7, new IOException("disk")); }
        }, new IntentFilter("install"), Context.RECEIVER_NOT_EXPORTED);
        int[] code = {0};
        app.sendOrderedBroadcast(new Intent("install"), null, new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { code[0] = getResultCode(); }
        }, null, 0, null, null);
        // Delivers the ordered broadcast, final receiver included.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, code[0]);
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("ProfileInstaller").get(0);
        assertEquals(Log.ERROR, log.type);
        assertEquals("RESULT_IO_EXCEPTION", log.msg);
        assertEquals("disk", log.throwable.getMessage());
    }

    /**
     * commit() only queues the child transaction, so the child is missing until refresh() runs the
     * pending ones.
     */
    @Test
    public void refreshRunsThePendingChildTransactions() {
        HostFragment host = new HostFragment();
        activity.getFragmentManager().beginTransaction().add(host, "host").commitNow();
        Fragment child = new Fragment();
        host.getChildFragmentManager().beginTransaction().add(child, "child").commit();
        assertNull(host.getChildFragmentManager().findFragmentByTag("child"));
        new ConfigManager(0, host).refresh();
        assertSame(child, host.getChildFragmentManager().findFragmentByTag("child"));
    }
}
