/*
 * Adapts one object to many listener, callback and provider roles: the final `kind` field records
 * which constructor built the instance, and `delegate` holds the wrapped object that each
 * interface method casts to the type it needs, so a method is valid only on an instance whose
 * delegate has that type. The largest part moves preferences between the default SharedPreferences
 * and a JSON text: `importConfig` parses, checks and stages values, then reports a summary to a
 * terminal session. `exportConfig` first stages missing defaults through
 * `applyNestedPreferenceXml` and `applyPreferenceXml`, then writes every `pref_` key. The
 * remaining methods forward menu, drawer, insets, content-info, service-binding and
 * profile-install events to the delegate.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.util.MalformedJsonException;
import android.util.TypedValue;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.gms.common.internal.GmsClient;
import com.google.android.material.appbar.AppBarLayout;

import org.xmlpull.v1.XmlPullParser;

import java.io.EOFException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Provider;

public class ConfigManager implements PresenterCallback, MenuCallback, Provider<Object>, PageChangeListener,
        ConnectionReportCallback, ItemHoverListener, ContentInfoBuilderOps, ContentInfoOps, ViewCommand,
        InsetsListener, InstallCallback {
    /**
     * Parses a JSON object and counts its recognised top-level parts in `step`: a "package" string
     * with the expected prefix adds one, and a "config" object adds one, in either order. Only
     * when `step` ends at exactly 2 are the staged edits applied and a summary written to the
     * session's terminal. Otherwise a failure line is written, carrying the exception text if
     * parsing threw. `big` adds the affected key names to each summary line. Other top-level keys
     * are skipped whole.
     */
    public void importConfig(String text, TerminalSession generator, boolean big) {
        TerminalOutput terminal = generator.output;
        Activity activity = (Activity) this.delegate;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        ArrayList<String> changes = new ArrayList<>();
        ArrayList<String> same = new ArrayList<>();
        ArrayList<String> ignore = new ArrayList<>();
        ArrayList<String> invalid = new ArrayList<>();
        // Typed key patterns are checked string first, then int, then bool, so a key matching
        // patterns of several types is handled as the first of these.
        ArrayList<Pattern> mString = new ArrayList<>();
        ArrayList<Pattern> mInt = new ArrayList<>();
        ArrayList<Pattern> mBool = new ArrayList<>();
        // key patterns with %d placeholders for numbered entries
        for (String s : activity.getResources().getStringArray(2130903044))
            mString.add(Pattern.compile(s.replace("%d", "[0-9]+")));
        for (String s : activity.getResources().getStringArray(2130903042))
            mInt.add(Pattern.compile(s.replace("%d", "[0-9]+")));
        for (String s : activity.getResources().getStringArray(2130903040))
            mBool.add(Pattern.compile(s.replace("%d", "[0-9]+")));
        // key prefixes
        for (String s : activity.getResources().getStringArray(2130903045)) {
            // Appending ".+" means a key must have at least one character after the prefix, so the
            // bare prefix itself does not match.
            mString.add(Pattern.compile(s + ".+"));
        }
        for (String s : activity.getResources().getStringArray(2130903043))
            mInt.add(Pattern.compile(s + ".+"));
        for (String s : activity.getResources().getStringArray(2130903041))
            mBool.add(Pattern.compile(s + ".+"));
        // A failed parse sets `step` to -3 for truncated input, -4 for malformed JSON and -2 for
        // any other exception; all three take the failure branch below.
        int step = 0;
        String error = null;
        StringReader reader = new StringReader(text);
        JsonReader jr = new JsonReader(reader);
        // Lenient mode lets the reader accept some input that strict JSON would reject, so
        // exported files edited by hand still parse.
        jr.setLenient(true);
        // The helper gets the preferences, the editor, the reader and the change, unchanged and
        // invalid lists, and it is used for every typed key below.
        PreferenceImporter parsed = new PreferenceImporter(prefs,changes,editor,same,jr,invalid);
        try {
            jr.beginObject();
            while (jr.hasNext()) {
                String name = jr.nextName();
                switch (name) {
                    case "package": {
                        String value = jr.nextString();
                        // Any other package value is read and otherwise ignored, so the file then
                        // lacks one of the two parts needed for `step` to reach 2.
                        if (value.startsWith("com.example.serial_"))
                            step++;
                    }
                    break;
                    case "config":
                        step++;
                        // The next token is peeked before any value is read, so each branch can
                        // check the JSON type first and hand a mismatching value to `rejectValue`
                        // instead.
                        for (jr.beginObject(); jr.hasNext(); ) {
                            name = jr.nextName();
                            JsonToken token = jr.peek();
                            // Keys without the `pref_` prefix are never imported; they are skipped
                            // and listed as unknown keys in the summary.
                            if (name.startsWith("pref_")) {
                                Pattern mString_ = null;
                                for (Pattern p : mString) {
                                    Matcher m = p.matcher(name);
                                    if (m.matches())
                                        mString_ = p;
                                }
                                Pattern mInt_ = null;
                                for (Pattern p : mInt) {
                                    Matcher m = p.matcher(name);
                                    if (m.matches())
                                        mInt_ = p;
                                }
                                Pattern mBool_ = null;
                                for (Pattern p : mBool) {
                                    Matcher m = p.matcher(name);
                                    if (m.matches())
                                        mBool_ = p;
                                }
                                // After the pattern lists, the type is taken from whichever
                                // resource named key + "_default" exists, tried as string, array,
                                // bool and then integer; the first that exists decides.
                                if (mString_ != null) {
                                    // string with prepared regex
                                    if (token == JsonToken.STRING) {
                                        String value = jr.nextString();
                                        PreferenceImporter.importString(parsed, name, value);
                                    } else {
                                        PreferenceImporter.rejectValue(parsed, name, token);
                                    }
                                } else if (mInt_ != null) {
                                    // int with prepared regex
                                    if (token == JsonToken.NUMBER) {
                                        // `nextLong` throws NumberFormatException for a value such
                                        // as 1.5, which ends the whole import in the generic catch
                                        // with step -2. The int cast keeps the low 32 bits, so
                                        // 4294967296 is stored as 0.
                                        int value = (int) jr.nextLong();
                                        PreferenceImporter.importInt(parsed, name, value);
                                    } else {
                                        PreferenceImporter.rejectValue(parsed, name, token);
                                    }
                                } else if (mBool_ != null) {
                                    // bool with prepared regex
                                    if (token == JsonToken.BOOLEAN) {
                                        boolean value = jr.nextBoolean();
                                        PreferenceImporter.importBoolean(parsed, name, value);
                                    } else {
                                        PreferenceImporter.rejectValue(parsed, name, token);
                                    }
                                } else if (activity.getResources().getIdentifier(name + "_default", "string", activity.getPackageName()) != 0) {
                                    // string pref
                                    if (token == JsonToken.STRING) {
                                        String value = jr.nextString();
                                        String[] values;
                                        int minLengthId, maxLengthId;
                                        int minLength, maxLength;
                                        int m;

                                        // `m` is the outcome: an index of 0 or more when the value
                                        // appears in the key's `_values` array, -1 when it does
                                        // not, -2 when no such array exists. With values
                                        // {"a","b"}, "b" gives 1 and is imported; "c" gives -1 and
                                        // goes to the invalid list.
                                        int i = activity.getResources().getIdentifier(name + "_values", "array", activity.getPackageName());
                                        if (i != 0) {
                                            m = -1;
                                            values = activity.getResources().getStringArray(i);
                                            for (i = 0; i < values.length; ++i)
                                                if (value.equals(values[i])) {
                                                    m = i;
                                                    break;
                                                }
                                        } else {
                                            m = -2;
                                        }
                                        minLengthId = activity.getResources().getIdentifier(name + "_min", "integer", activity.getPackageName());
                                        maxLengthId = activity.getResources().getIdentifier(name + "_max", "integer", activity.getPackageName());
                                        // When both `_min` and `_max` integers exist, this numeric
                                        // check replaces the list result: with min 1 and max 10,
                                        // "5" gives -3 and is imported, while "12" or "abc" gives
                                        // -1 and is rejected.
                                        if(minLengthId != 0 && maxLengthId != 0) {
                                            try {
                                                int intValue = Integer.parseInt(value);
                                                minLength = activity.getResources().getInteger(minLengthId);
                                                maxLength = activity.getResources().getInteger(maxLengthId);
                                                if(intValue >= minLength && intValue <= maxLength) {
                                                    m = -3;
                                                } else {
                                                    m = -1;
                                                }
                                            } catch (Exception ignored) {
                                                m = -1;
                                            }
                                        }
                                        // Any outcome except -1 is accepted, including -2 for a
                                        // key with neither a value list nor a range.
                                        if (m != -1) {
                                            PreferenceImporter.importString(parsed, name, value);
                                        } else {
                                            Log.w("ConfigManager", "skip string value " + name + " " + m + " " + value);
                                            invalid.add(name);
                                        }
                                    } else {
                                        PreferenceImporter.rejectValue(parsed, name, token);
                                    }
                                } else if (activity.getResources().getIdentifier(name + "_default", "array", activity.getPackageName()) != 0) {
                                    // multi select pref
                                    if (token == JsonToken.BEGIN_ARRAY) {
                                        Set<String> value = new HashSet<>();
                                        jr.beginArray();
                                        while (jr.hasNext()) {
                                            value.add(jr.nextString());
                                        }
                                        jr.endArray();
                                        PreferenceImporter.importStringSet(parsed, name, value);
                                    } else {
                                        PreferenceImporter.rejectValue(parsed, name, token);
                                    }
                                } else if (activity.getResources().getIdentifier(name + "_default", "bool", activity.getPackageName()) != 0) {
                                    // bool pref
                                    if (token == JsonToken.BOOLEAN) {
                                        boolean value = jr.nextBoolean();
                                        PreferenceImporter.importBoolean(parsed, name, value);
                                    } else {
                                        PreferenceImporter.rejectValue(parsed, name, token);
                                    }
                                } else if (activity.getResources().getIdentifier(name + "_default", "integer", activity.getPackageName()) != 0) {
                                    // int pref
                                    if (token == JsonToken.NUMBER) {
                                        int minValue, maxValue;
                                        int minValueId, maxValueId;
                                        int value = (int) jr.nextLong();
                                        minValueId = activity.getResources().getIdentifier(name + "_min", "integer", activity.getPackageName());
                                        maxValueId = activity.getResources().getIdentifier(name + "_max", "integer", activity.getPackageName());
                                        // The range applies only when both bounds exist. With min
                                        // 0 and max 100, a value of 150 is logged and listed as
                                        // invalid instead of imported.
                                        if (minValueId != 0 && maxValueId != 0) {
                                            minValue = activity.getResources().getInteger(minValueId);
                                            maxValue = activity.getResources().getInteger(maxValueId);
                                            if (value < minValue || value > maxValue) {
                                                Log.w("ConfigManager", "skip int value " + name + " " + value);
                                                invalid.add(name);
                                                // The number has already been consumed, so the
                                                // reader is positioned at the next name when the
                                                // loop continues.
                                                continue;
                                            }
                                        }
                                        PreferenceImporter.importInt(parsed, name, value);
                                    } else {
                                        PreferenceImporter.rejectValue(parsed, name, token);
                                    }
                                } else {
                                    Log.w("ConfigManager", "skip key " + name);
                                    // `skipValue` consumes the whole value, nested objects and
                                    // arrays included, so the loop can read the next name.
                                    jr.skipValue();
                                    ignore.add(name);
                                }
                            } else {
                                Log.w("ConfigManager", "skip unknown " + name);
                                jr.skipValue();
                                ignore.add(name);
                            }
                        }
                        jr.endObject();
                        break;
                    default:
                        jr.skipValue();
                        break;
                }
            }
            jr.endObject();
        } catch (EOFException e) {
            Log.w("ConfigManager", e);
            step=-3;
            error = e.toString();
        } catch (MalformedJsonException e) {
            Log.w("ConfigManager", e);
            step=-4;
            error = e.toString();
        } catch (Exception e) {
            Log.w("ConfigManager", e);
            e.printStackTrace();
            step=-2;
            error = e.toString();
        }

        if(step==2) {
            // `apply` runs only when at least one value changed, so an import that changes nothing
            // writes nothing.
            if (changes.size() > 0)
                editor.apply();
            StringBuilder msg = new StringBuilder();
            msg.append("Importing configuration from file:");
            msg.append("\n- imported " + changes.size() + " changed values");
            // With `big`, names follow the count directly, separated by commas, for example "-
            // imported 2 changed values,pref_a,pref_b".
            if(big) for(String s: changes){msg.append(","); msg.append(s);}
            if (same.size() > 0) {
                msg.append("\n- ignored " + same.size() + " unchanged values");
                if(big) for(String s: same){msg.append(","); msg.append(s);}
            }
            if (invalid.size() > 0) {
                msg.append("\n- ignored " + invalid.size() + " invalid values");
                if(big) for(String s: invalid){msg.append(","); msg.append(s);}
            }
            if (ignore.size() > 0) {
                msg.append("\n- ignored " + ignore.size() + " unknown keys");
                if(big) for(String s: ignore){msg.append(","); msg.append(s);}
            }
            msg=new StringBuilder(msg.toString().replace("\n","<br>"));
            terminal.appendStatus(new Date(), msg.toString(), null);
        } else {
            StringBuilder msg = new StringBuilder();
            msg.append("import failed. No valid configuration found");
            if (error != null) {
                msg.append(": " + error);
            }
            msg=new StringBuilder(msg.toString().replace("\n","<br>"));
            terminal.appendStatus(new Date(), msg.toString(), null);
        }
    }

    /**
     * Produces the JSON text that `importConfig` reads back. First the defaults from the
     * preference XML resources are staged for missing keys and applied; since `apply` updates the
     * in-memory preferences at once, those defaults show up in the export. Then it writes the
     * package name, a timestamp and a "config" object holding every `pref_` key.
     */
    public String exportConfig() {
        Activity activity = (Activity) this.delegate;
        StringWriter writer = new StringWriter();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        int preferences_id = activity.getResources().getIdentifier("preferences", "xml", activity.getPackageName());
        // The non-short-circuit `|` makes the second XML walk run even when the first already
        // staged values; when no "preferences" XML resource exists, its id is 0 and the `&&` skips
        // that walk.
        if(applyNestedPreferenceXml(2132082696, prefs, editor) | (preferences_id != 0 && applyNestedPreferenceXml(preferences_id, prefs, editor)))
            editor.apply();
        JsonWriter jw = new JsonWriter(writer);
        jw.setIndent("  ");
        try {
            jw.beginObject();
            jw.name("package").value(activity.getPackageName());
            // The pattern starts with a space, so the written "date" value also starts with a
            // space.
            SimpleDateFormat fmt = new SimpleDateFormat(" yyyyMMdd-HHmmss", Locale.US);
            jw.name("date").value(fmt.format(new Date()));
            jw.name("config");
            jw.beginObject();
            // Iterating a TreeSet of the keys writes them in sorted order, so two exports of the
            // same settings give the same text. The `pref_` filter matches the prefix that
            // `importConfig` requires.
            for (String name : new TreeSet<>(prefs.getAll().keySet())) {
                if (!name.startsWith("pref_"))
                    continue;
                Object value = prefs.getAll().get(name);
                jw.name(name);
                // Long is checked before the general Number case, so Integer, Float and other
                // numbers go through `value(Number)`; sets are written as arrays in the set's
                // iteration order.
                if(value instanceof String)
                    jw.value((String)value);
                else if(value instanceof Boolean)
                    jw.value((Boolean) value);
                else if(value instanceof Long)
                    jw.value((Long) value);
                else if(value instanceof Number)
                    jw.value((Number) value);
                else if(value instanceof Set) {
                    jw.beginArray();
                    for(String s : (Set<String>) value)
                        jw.value(s);
                    jw.endArray();
                }
                else
                    Log.w("ConfigManager", "unknown type " + value.getClass() + " for key " + name);
            }
            jw.endObject();
            jw.endObject();
        } catch (Exception e) {
            Log.w("ConfigManager", e);
        }
        return writer.toString();
    }

    /**
     * Only valid when the delegate is a HostFragment; it runs the pending actions queued on that
     * fragment's child manager.
     */
    public void refresh() {
        ((HostFragment) this.delegate).childManager.executePendingActions();
    }

    /**
     * Scans every start tag of the given XML for a "key" attribute whose value starts with
     * "preferences_", looks up an XML resource of that name and stages that file's defaults
     * through `applyPreferenceXml`. Nesting goes one level deep, because the nested files are not
     * scanned for further keys of this kind. It returns true when any nested file staged a value.
     * An exception stops the scan but keeps what was already staged.
     */
    public boolean applyNestedPreferenceXml(int preferences_id, SharedPreferences prefs, SharedPreferences.Editor editor) {
        Activity activity = (Activity) this.delegate;
        boolean staged = false;
        try (XmlResourceParser xml = activity.getResources().getXml(preferences_id)) {
            for(int eventType = xml.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                if(eventType != XmlPullParser.START_TAG)
                    continue;
                // The attributes are visited from last to first; each matching key attribute is
                // handled whatever its position.
                for(int i=xml.getAttributeCount()-1; i>=0; --i) {
                    if(xml.getAttributeName(i).equals("key") && xml.getAttributeValue(i).startsWith("preferences_")) {
                        // An unknown name gives 0, and reading resource 0 throws inside
                        // `applyPreferenceXml`, which then reports nothing staged for it.
                        int nested_id = activity.getResources().getIdentifier(xml.getAttributeValue(i), "xml", activity.getPackageName());
                        Log.d("ConfigManager", xml.getAttributeValue(i) + " = " + nested_id);
                        staged |= applyPreferenceXml(nested_id, prefs, editor);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return staged;
    }

    /**
     * Stages a default for each tag that has a "key" attribute and a "defaultValue" that is a
     * resource reference. A literal default such as "true" is not resolved, so such tags are
     * passed over. Boolean and string values are staged, and only for keys the preferences do not
     * already hold. It returns true when at least one value was staged. An exception ends the walk
     * of this file, but values staged before it remain in the editor.
     */
    public boolean applyPreferenceXml(int preferences_id, SharedPreferences prefs, SharedPreferences.Editor editor) {
        Activity activity = (Activity) this.delegate;
        boolean staged = false;
        try (XmlResourceParser xml = activity.getResources().getXml(preferences_id)) {
            for(int eventType = xml.next(); eventType != XmlPullParser.END_DOCUMENT;eventType = xml.next()) {
                if(eventType != XmlPullParser.START_TAG)
                    continue;
                xml.getName();
                String key = null;
                TypedValue value = null;
                for(int i = xml.getAttributeCount()-1;i >= 0;--i) {
                    if(xml.getAttributeName(i).equals("key"))
                        key = xml.getAttributeValue(i);
                    if(!xml.getAttributeName(i).equals("defaultValue"))
                        continue;
                    String v = xml.getAttributeValue(i);
                    if(v.startsWith("@")) {
                        value = new TypedValue();
                        int id;
                        // "@123" is taken as a numeric resource id, while a reference containing
                        // '/' is resolved by name through `getIdentifier`.
                        if(v.indexOf('/') == -1) {
                            id = Integer.parseInt(v.substring(1));
                        } else {
                            id = activity.getResources().getIdentifier(v.substring(1), null, null);
                        }
                        // Passing false leaves a reference-to-a-reference unresolved, so its type
                        // then falls into the unsupported branch below.
                        activity.getResources().getValue(id, value, false);
                    }
                }
                // Existing keys are never overwritten, so values the user already has are kept and
                // only missing ones get defaults.
                if(key != null && value != null && !prefs.contains(key)) {
                    if(value.type == TypedValue.TYPE_INT_BOOLEAN) {
                        Log.d("ConfigManager", "set " + key + " = " + (value.data != 0 ? "true" : "false"));
                        editor.putBoolean(key, value.data != 0);
                    } else if(value.type == TypedValue.TYPE_STRING) {
                        Log.d("ConfigManager", "set " + key + " = \"" + value.string + "\"");
                        editor.putString(key, value.string.toString());
                    } else {
                        Log.d("ConfigManager", "unknown value type " + value.type + " for " + key);
                        // Nothing is staged, so an unsupported type alone does not make the caller
                        // apply.
                        continue;
                    }
                    staged = true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return staged;
    }

    public static final TabIndicatorHelper POOL = new TabIndicatorHelper(16);
    /**
     * Fixed by each constructor, and read by `onApplyWindowInsets` (5) and `toString` (13) to pick
     * a behaviour; the shown constructors use 12, 13, 18, 19 and 21 or the value passed in.
     */
    public final int kind;
    /**
     * Its runtime type must match the interface method being called, since each method casts it
     * without a check.
     */
    public Object delegate;
    /**
     * Kind 8 leaves the delegate null. Kind 23 gets an empty LinkedHashMap in access order, where
     * each read moves an entry to the end. Every other kind gets an ObjectHolder over a fixed
     * component array.
     */
    public ConfigManager(int kind) {
        switch (this.kind = kind) {
            case 8:
                return;
            case 23:
                delegate = new LinkedHashMap<>(0, 0.75F, true);
                return;
            default:
                // the unused reads make sure these classes are initialized
                Registry registry = Registry.INSTANCE;
                Component[] components = {DefaultComponent.INSTANCE, ConfigManager.POOL};
                ObjectHolder holder = new ObjectHolder(components);
                Charset charset = CharsetDefaults.DEFAULT;
                delegate = holder;
        }
    }
    public ConfigManager(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }
    /**
     * When a submenu closes, its root menu is closed as well before the presenter's callback, if
     * set, is told.
     */
    @Override
    public void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        if(menu instanceof SubMenuModel) ((SubMenuModel)menu).parentMenu.getRootMenu().close(false);
        PresenterCallback cb = ((ActionPresenter)this.delegate).callback;
        if(cb != null) cb.onCloseMenu(menu,allMenusAreClosing);
    }
    @Override
    public boolean onOpenSubMenu(MenuModel subMenu) {
        ActionPresenter presenter = (ActionPresenter) this.delegate;
        if (subMenu != presenter.menu) {
            presenter.openSubMenuId = ((SubMenuModel) subMenu).item.itemId;
            PresenterCallback cb = presenter.callback;
            if (cb != null) return cb.onOpenSubMenu(subMenu);
        }
        return false;
    }
    /**
     * Used when the delegate is a ContentInfo, as set by the kind-13 constructor.
     */
    @Override public int getFlags() {
        return ((ContentInfo) delegate).getFlags();
    }
    @Override
    public ClipData getClip() {
        //noinspection ConstantConditions
        return ((ContentInfo) delegate).getClip();
    }
    /**
     * From API 25 the three values are held in a ContentInputInfo, and on older versions in a
     * MultiPurposeHolder.
     */
    public ConfigManager(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
        this.kind = 21;
        if(Build.VERSION.SDK_INT >= 25) {
            this.delegate = new ContentInputInfo(contentUri, clipDescription, linkUri);
        } else {
            this.delegate = new MultiPurposeHolder(contentUri, clipDescription, linkUri, 7);
        }
    }
    /**
     * Each call builds a new holder from the delegate's context, so callers never share an
     * instance.
     */
    @Override
    public Object get() {
        ContextHolder holder = (ContextHolder) this.delegate;
        return new MultiPurposeHolder((Context) holder.context, new TabIndicatorHelper(14),
                new TabIndicatorHelper(13), 5);
    }
    @Override
    public void onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    /**
     * Forwards the mode change to the menu view's builder callback when one is set.
     */
    @Override
    public void onMenuModeChange(MenuModel menu) {
        MenuCallback cb = ((ActionMenuView)this.delegate).menuBuilderCallback;
        if(cb != null) cb.onMenuModeChange(menu);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset) {
    }
    /**
     * Closes the drawer and returns true only when it is open and its lock mode is not 2;
     * otherwise nothing changes and false is returned.
     */
    @Override
    public boolean perform(View drawerView) {
        DrawerLayout drawerLayout = (DrawerLayout)this.delegate;
        if (DrawerLayout.isDrawerOpen(drawerView) && drawerLayout.getDrawerLockMode(drawerView) != 2) {
            drawerLayout.closeDrawer(drawerView, true);
            return true;
        }
        return false;
    }
    /**
     * These builder setters need the ContentInfo.Builder delegate set up by the kind-12
     * constructor.
     */
    @Override
    public void setExtras(Bundle bundle) {
        ContentInfoApi.setExtras((ContentInfo.Builder)delegate, bundle);
    }
    @Override
    public void setFlags(int flags) {
        ContentInfoApi.setFlags((ContentInfo.Builder)delegate, flags);
    }
    public ConfigManager(EditText target) {
        this.kind = 18;
        this.delegate = new InsetsPair(target ,12);
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        // Without a click listener the item is reported as not handled.
        MenuItemClickListener clickListener = ((ActionMenuView)this.delegate).onMenuItemClickListener;
        if(clickListener != null) {
            Toolbar toolbar = ((ToolbarClickHandler)clickListener).toolbar;
            // Menu providers get the item first, in list order, and the first that returns true
            // ends the search. The window callback is asked last, for the options panel.
            for(ProviderEntry it : toolbar.menuHostHelper.menuProviders)
                if(it.provider.onItemSelected()) return true;
            ToolbarItemClickListener itemClickListener = toolbar.onMenuItemClickListener;
            if(itemClickListener != null && ((ToolbarItemClickAdapter)itemClickListener).host.windowCallback
                    .onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,item)) return true;
        }
        return false;
    }
    @Override
    public void setLinkUri(Uri linkUri) {
        ContentInfoApi.setLinkUri((ContentInfo.Builder)delegate, linkUri);
    }

    /**
     * The built ContentInfo is wrapped in a kind-13 instance, which its constructor requires to be
     * non-null.
     */
    @Override
    public ContentInfoWrapper build() {
        return new ContentInfoWrapper(new ConfigManager(
                ((ContentInfo.Builder)delegate).build()));
    }
    @Override
    public int getSource() {
        return ((ContentInfo) delegate).getSource();
    }
    /**
     * Removes the pending hover task that `onItemHoverEnter` posted with this menu as its token,
     * so leaving an item before the 200 ms delay cancels it.
     */
    @Override
    public final void onItemHoverExit(final MenuModel menu, MenuItem item) {
        ((CascadingPopup) this.delegate).handler.removeCallbacksAndMessages(menu);
    }
    public ConfigManager(TextView target) {
        this.kind = 19;
        this.delegate = new TextViewHelper(target);
    }
    @Override public ContentInfo getContentInfo() {
        return (ContentInfo) this.delegate;
    }
    @Override
    public void onPageSelected(int position) {
    }

    public ConfigManager(ClipData clip, int source) {
        this.kind = 12;
        this.delegate = ContentInfoApi.createBuilder(clip, source);
    }
    public ConfigManager(ContentInfo inputContentInfo) {
        this.kind = 13;
        if (inputContentInfo == null) {
            // `throw null` raises a NullPointerException, so a kind-13 instance never holds a null
            // delegate.
            throw null;
        } else {
            this.delegate = inputContentInfo;
        }
    }
    @Override
    public void onReportServiceBinding(ConnectionStatus result) {
        // Error code 0 means success. Otherwise the failure goes to the listener held in
        // client.connectionFailedListener, if there is one.
        boolean success = result.errorCode == 0;
        GmsClient client = (GmsClient) this.delegate;
        // On success the remote service is requested with the client's scopes.
        if(success)
            client.getRemoteService(null, client.scopes);
        else {
            ObjectHolder cb = client.connectionFailedListener;
            if(cb != null) ((ConnectionFailedListener)cb.value).onConnectionFailed(result);
        }
    }
    /**
     * Maps the install result code to a name for logging, then stores the code on the receiver.
     * Codes 6, 7 and 8 are logged as errors with `retObj` cast to Throwable, so for those codes it
     * must be a Throwable or null. Code 9 and unknown codes log an empty name.
     */
    @Override
    public void onResultReceived(final int result, final Object retObj) {
        final String resultCode;
        switch(result) {
            case 1:
                resultCode = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultCode = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultCode = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultCode = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultCode = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultCode = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultCode = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultCode = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultCode = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultCode = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                resultCode = "";
        }
        if (result == 6 || result == 7 || result == 8) {
            Log.e("ProfileInstaller", resultCode, (Throwable) retObj);
        } else {
            Log.d("ProfileInstaller", resultCode);
        }
        ((ProfileInstallReceiver) this.delegate).setResultCode(result);
    }

    /**
     * Both branches return the incoming insets unchanged and only update their own layout when the
     * insets differ from the last ones seen. For kind 5 the app bar keeps the insets only while it
     * fits system windows, and it draws only when it has a status-bar foreground and a top inset
     * above zero. Otherwise the coordinator layout draws a status-bar background when the top
     * inset is positive, and skips drawing only when it needs neither that nor a background.
     */
    @Override
    public InsetsHolder onApplyWindowInsets(View v, InsetsHolder in) {
        switch (this.kind) {
            case 5: {
                AppBarLayout appBar = (AppBarLayout) this.delegate;
                InsetsHolder newInsets = appBar.getFitsSystemWindows() ? in : null;
                if (!Objects.equals(appBar.lastInsets, newInsets)) {
                    appBar.lastInsets = newInsets;
                    appBar.setWillNotDraw(!(appBar.statusBarForeground != null && appBar.getTopInset() > 0));
                    appBar.requestLayout();
                }
                return in;
            }
            default:
                InsetsValues sourceInset = in.values;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout)this.delegate;
                if (!Objects.equals(coordinatorLayout.lastInsets, in)) {
                    coordinatorLayout.lastInsets = in;
                    coordinatorLayout.drawStatusBarBackground = in.getSystemWindowInsetTop() > 0;
                    coordinatorLayout.setWillNotDraw(!coordinatorLayout.drawStatusBarBackground &&
                                    coordinatorLayout.getBackground() == null);

                    if (!sourceInset.isConsumed()) {
                        for (int i = 0, childCount = coordinatorLayout.getChildCount(); i < childCount; ++i) {
                            final View child = coordinatorLayout.getChildAt(i);
                            // the unused read makes sure the helper class is initialized
                            WeakHashMap viewMap = ViewHelpers.viewMap;
                            if (child.getFitsSystemWindows()
                                    && ((CoordinatorParams) child.getLayoutParams()).behavior != null
                                    && sourceInset.isConsumed()) {
                                break;
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return in;
        }
    }

    @Override
    public void onItemHoverEnter(final MenuModel menu, final MenuItemModel item) {
        CascadingPopup popup =
                ((CascadingPopup)this.delegate);
        Handler handler = popup.handler;
        handler.removeCallbacksAndMessages(null);
        ArrayList<PopupMenuInfo> items = popup.showingMenus;
        int indexChild = -1;
        final int childrenCount = items.size();
        for (int i = 0; i < childrenCount; i++) {
            if (menu == (items.get(i)).menu) {
                indexChild = i;
                break;
            }
        }
        if (indexChild == -1) return;
        // The pre-increment moves from the hovered menu's index to the next one, and the bounds
        // check turns the last popup into null.
        PopupMenuInfo newItem = ++indexChild < items.size() ? items.get(indexChild) : null;
        handler.postAtTime(new HoverTask(this, newItem,
                item, menu), menu, SystemClock.uptimeMillis() + 200L);
    }

    /**
     * Kind 13 prints the wrapped ContentInfo in the form "ContentInfoCompat{...}"; every other
     * kind uses Object's default text.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 13: {
                return "ContentInfoCompat{" + delegate + "}";
            }
            default: {
                return super.toString();
            }
        }
    }
}
