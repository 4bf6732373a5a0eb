package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TerminalUtil {

    /**
     * Hex digits in pairs. Any other character is skipped and ends a pair, so "1 2" gives 01 02.
     */
    public static byte[] fromHex(CharSequence s, int start, int end) {
        byte[] out = new byte[end - start];
        int n = 0, digits = 0;
        for (int i = start; i < end; i++) {
            int d = Character.digit(s.charAt(i), 16);
            if (d < 0 || s.charAt(i) > 'f') {
                digits = 0;
                continue;
            }
            if (digits++ % 2 == 0)
                out[n++] = (byte) d;
            else
                out[n - 1] = (byte) (out[n - 1] << 4 | d);
        }
        return Arrays.copyOf(out, n);
    }

    private static final Pattern ESCAPE = Pattern.compile("\\\\(x\\p{XDigit}{2}|u\\p{XDigit}{4}|[rnte\\\\])");

    /**
     * Resolves the backslash escapes r, n, t, e (ESC), backslash, xHH and uHHHH. Anything else stays
     * as typed.
     */
    public static String unescape(CharSequence s) {
        Matcher m = ESCAPE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            char c = e.length() > 1 ? (char) Integer.parseInt(e.substring(1), 16) : "\r\n\t\u001b\\".charAt("rnte\\".indexOf(e.charAt(0)));
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Shows control characters as ^X on grey. In CR+LF mode a CR ending the text stays as it is:
     * the line ends there, or the next chunk turns it into ^M.
     */
    public static CharSequence escapeControls(String s, boolean unused, boolean crlfMode) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= ' ' && c != 127) || (crlfMode && c == '\r' && i == s.length() - 1)) {
                sb.append(c);
            } else {
                sb.append('^').append((char) (c ^ 64));
                sb.setSpan(new BackgroundColorSpan(-10066330), sb.length() - 2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /** Bytes start to end as upper case hex pairs separated by spaces. */
    public static String toHex(byte[] b, int start, int end) {
        StringBuilder sb = new StringBuilder();
        appendHex(sb, b, start, end);
        return sb.toString();
    }

    public static void appendHex(StringBuilder sb, byte[] b, int start, int end) {
        for (int i = start; i < end; i++) {
            if (i > start)
                sb.append(' ');
            sb.append(String.format("%02X", b[i] & 255));
        }
    }

    public static String fileName(int kind, Date date) {
        return "serial_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".txt";
    }

    /**
     * Creates a new timestamped file in the folder, a path or a document tree URI.
     */
    public static OutputTarget openOutput(Context context, String folder) throws IOException {
        OutputTarget target = new OutputTarget();
        String name = fileName(0, new Date());
        if (folder.startsWith("content:")) {
            Uri tree = Uri.parse(folder);
            Uri doc = DocumentsContract.createDocument(context.getContentResolver(),
                    DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)), "text/plain", name);
            if (doc == null)
                throw new IOException("cannot create " + name);
            target.stream = new ParcelFileDescriptor.AutoCloseOutputStream(context.getContentResolver().openFileDescriptor(doc, "rw"));
        } else {
            target.stream = new FileOutputStream(new File(folder, name));
        }
        target.name = name;
        target.folder = folder;
        return target;
    }

    public static byte[] readAll(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    public static CharSequence fromHtml(String html) {
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /** A tree URI is shown as its document path, e.g. "primary:Download". */
    public static String displayFolder(Context context, String folder) {
        return folder.startsWith("content:") ? DocumentsContract.getTreeDocumentId(Uri.parse(folder)) : folder;
    }

    /**
     * Keeps access to a picked folder and makes it the save and log location.
     */
    public static String folderFromUri(Context context, Uri uri) {
        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.save_location), uri.toString()).apply();
        return uri.toString();
    }

    /**
     * The trailing bytes of an unfinished UTF-8 character, or null when the bytes end on a
     * complete one.
     */
    public static byte[] incompleteTail(byte[] b) {
        for (int i = b.length - 1; i >= 0 && i >= b.length - 4; i--) {
            int c = b[i] & 255;
            if (c < 128)
                return null;
            if (c >= 192) {
                int need = c >= 240 ? 4 : c >= 224 ? 3 : 2;
                return b.length - i < need ? Arrays.copyOfRange(b, i, b.length) : null;
            }
        }
        return null;
    }
}
