/*
 * Maps a file extension to a drawable resource id in one of three icon sets: the default set, and
 * the sets whose drawables end in _1 and _2. All three maps are filled from the same extension
 * arrays, so they cover the same extensions and differ only in the drawables. Lookups lowercase
 * the input with Locale.ROOT and fall back to that set's unknown icon for null or unlisted names.
 * DragDropUtils.getFileIconBitmap chooses the set by phoneVersion and decodes the id it gets back.
 */
package com.hihonor.associateassistant.manager.event.dragdrop;

import com.hihonor.associateassistant.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 文件资源工具类
 */
class FileUtils {
    /**
     * The arrays hold lowercase names without a leading dot. The lookup lowercases its input but
     * does not strip a dot, so "apk" matches while ".apk" gets the unknown icon. As listed, no
     * extension appears in two arrays.
     */
    private static final String[] appExtensions = {"exe", "apk"};

    private static final String[] excelExtensions = {"xls", "xlsx", "xlt", "xltx", "csv"};

    private static final String[] chmExtensions = {"chm"};

    private static final String[] htmlExtensions = {"htm", "html", "dhtml", "shtml"};

    private static final String[] logExtensions = {"log"};

    private static final String[] musicExtensions = {
            "3gpp2", "imy", "aac", "amr", "mid", "mpga", "mxmf", "rtttl", "rtx", "smf", "wav", "wma", "ota", "xmf", "ogg",
            "pls", "qcp", "mmf", "ra", "ram", "midi", "m3u", "m4a", "m4b", "m4p", "awb", "mp2", "mp3", "au", "oga", "ac3",
            "mka", "flac", "aif", "aiff", "aifc", "ape"
    };

    private static final String[] pdfExtensions = {"pdf"};

    /**
     * Camera raw formats such as dng and arw, and heic and heif, share the picture icon with the
     * common image formats.
     */
    private static final String[] pictureExtensions = {
            "png", "raw", "wbmp", "bmp", "gif", "jpeg", "mpo", "jpg", "jpe", "heic", "heif", "dng", "webp", "tif", "ico", "arw"
    };

    private static final String[] pptExtensions = {"pps", "ppt", "pptx", "pot", "potx", "ppsx"};

    private static final String[] rarExtensions = {
            "gtar", "rar", "tar", "tgz", "z", "zip", "jar", "gz", "bz", "bz2", "7z", "cab"
    };

    private static final String[] txtExtensions = {"txt", "text"};

    private static final String[] videoExtensions = {
            "rmvb", "m4u", "m4v", "mov", "mp4", "mpe",
            "mpeg", "mpg", "mpg4", "mkv", "webm", "3gp", "3gpp", "asf", "asx", "avi", "flv", "m2ts", "3g2", "wmv", "rm",
            "rv", "ts", "divx", "f4v", "video", "swf", "vob"
    };

    private static final String[] wordExtensions = {"docx", "doc", "docm", "dotm", "rtf", "wps", "dotx", "dot"};

    private static final String[] xmlExtensions = {"xml"};

    /**
     * Private constructor, so only the static lookups are used.
     */
    private FileUtils() { }

    /**
     * Passes each extension to append in array order, and an empty array adds nothing. Each map
     * passes its own put helper here, so this one loop serves every category.
     */
    private static void forEachExtension(String[] extensions, Consumer<String> append) {
        for (String extension : extensions) {
            append.accept(extension);
        }
    }

    /**
     * Anonymous HashMap subclass whose instance initializer fills it while the class is
     * initialized. The extension arrays are declared above, so they are already set when this
     * runs; moving a map above them would hand null arrays to forEachExtension and throw. Because
     * no extension is repeated, the order of these calls does not change the result; if one were,
     * the later category would win.
     */
    private static final Map<String, Integer> iconMap = new HashMap<String, Integer>() {
        {
            forEachExtension(appExtensions, this::putAppIcon);
            forEachExtension(excelExtensions, this::putExcelIcon);
            forEachExtension(chmExtensions, this::putChmIcon);
            forEachExtension(htmlExtensions, this::putHtmlIcon);
            forEachExtension(logExtensions, this::putLogIcon);
            forEachExtension(musicExtensions, this::putMusicIcon);
            forEachExtension(pdfExtensions, this::putPdfIcon);
            forEachExtension(pictureExtensions, this::putPictureIcon);
            forEachExtension(pptExtensions, this::putPptIcon);
            forEachExtension(rarExtensions, this::putRarIcon);
            forEachExtension(txtExtensions, this::putTxtIcon);
            forEachExtension(videoExtensions, this::putVideoIcon);
            forEachExtension(wordExtensions, this::putWordIcon);
            forEachExtension(xmlExtensions, this::putXmlIcon);
        }

        // Each helper binds one category to its drawable. The helpers are private to this
        // anonymous class and are called only from its initializer above.
        private void putRarIcon(String item) {
            put(item, R.drawable.ic_rar);
        }

        private void putAppIcon(String item) {
            put(item, R.drawable.ic_app);
        }

        private void putExcelIcon(String item) {
            put(item, R.drawable.ic_excel);
        }

        private void putTxtIcon(String item) {
            put(item, R.drawable.ic_txt);
        }

        private void putVideoIcon(String item) {
            put(item, R.drawable.ic_video);
        }

        private void putWordIcon(String item) {
            put(item, R.drawable.ic_word);
        }

        private void putXmlIcon(String item) {
            put(item, R.drawable.ic_xml);
        }

        private void putChmIcon(String item) {
            put(item, R.drawable.ic_chm);
        }

        private void putHtmlIcon(String item) {
            put(item, R.drawable.ic_html);
        }

        private void putLogIcon(String item) {
            put(item, R.drawable.ic_log);
        }

        private void putMusicIcon(String item) {
            put(item, R.drawable.ic_music);
        }

        private void putPdfIcon(String item) {
            put(item, R.drawable.ic_pdf);
        }

        private void putPictureIcon(String item) {
            put(item, R.drawable.ic_picture);
        }

        private void putPptIcon(String item) {
            put(item, R.drawable.ic_ppt);
        }
    };

    /**
     * Same extensions and call order as iconMap, but each helper stores the _1 drawable; for
     * example, "xlsx" maps to ic_excel_1.
     */
    private static final Map<String, Integer> iconMapAlt1 = new HashMap<String, Integer>() {
        {
            forEachExtension(appExtensions, this::putAppIcon);
            forEachExtension(excelExtensions, this::putExcelIcon);
            forEachExtension(chmExtensions, this::putChmIcon);
            forEachExtension(htmlExtensions, this::putHtmlIcon);
            forEachExtension(logExtensions, this::putLogIcon);
            forEachExtension(musicExtensions, this::putMusicIcon);
            forEachExtension(pdfExtensions, this::putPdfIcon);
            forEachExtension(pictureExtensions, this::putPictureIcon);
            forEachExtension(pptExtensions, this::putPptIcon);
            forEachExtension(rarExtensions, this::putRarIcon);
            forEachExtension(txtExtensions, this::putTxtIcon);
            forEachExtension(videoExtensions, this::putVideoIcon);
            forEachExtension(wordExtensions, this::putWordIcon);
            forEachExtension(xmlExtensions, this::putXmlIcon);
        }

        private void putRarIcon(String item) {
            put(item, R.drawable.ic_rar_1);
        }

        private void putAppIcon(String item) {
            put(item, R.drawable.ic_app_1);
        }

        private void putExcelIcon(String item) {
            put(item, R.drawable.ic_excel_1);
        }

        private void putTxtIcon(String item) {
            put(item, R.drawable.ic_txt_1);
        }

        private void putVideoIcon(String item) {
            put(item, R.drawable.ic_video_1);
        }

        private void putWordIcon(String item) {
            put(item, R.drawable.ic_word_1);
        }

        private void putXmlIcon(String item) {
            put(item, R.drawable.ic_xml_1);
        }

        private void putChmIcon(String item) {
            put(item, R.drawable.ic_chm_1);
        }

        private void putHtmlIcon(String item) {
            put(item, R.drawable.ic_html_1);
        }

        private void putLogIcon(String item) {
            put(item, R.drawable.ic_log_1);
        }

        private void putMusicIcon(String item) {
            put(item, R.drawable.ic_music_1);
        }

        private void putPdfIcon(String item) {
            put(item, R.drawable.ic_pdf_1);
        }

        private void putPictureIcon(String item) {
            put(item, R.drawable.ic_picture_1);
        }

        private void putPptIcon(String item) {
            put(item, R.drawable.ic_ppt_1);
        }
    };

    /**
     * Same again with the _2 drawables; for example, "mp3" maps to ic_music_2.
     */
    private static final Map<String, Integer> iconMapAlt2 = new HashMap<String, Integer>() {
        {
            forEachExtension(appExtensions, this::putAppIcon);
            forEachExtension(excelExtensions, this::putExcelIcon);
            forEachExtension(chmExtensions, this::putChmIcon);
            forEachExtension(htmlExtensions, this::putHtmlIcon);
            forEachExtension(logExtensions, this::putLogIcon);
            forEachExtension(musicExtensions, this::putMusicIcon);
            forEachExtension(pdfExtensions, this::putPdfIcon);
            forEachExtension(pictureExtensions, this::putPictureIcon);
            forEachExtension(pptExtensions, this::putPptIcon);
            forEachExtension(rarExtensions, this::putRarIcon);
            forEachExtension(txtExtensions, this::putTxtIcon);
            forEachExtension(videoExtensions, this::putVideoIcon);
            forEachExtension(wordExtensions, this::putWordIcon);
            forEachExtension(xmlExtensions, this::putXmlIcon);
        }

        private void putRarIcon(String item) {
            put(item, R.drawable.ic_rar_2);
        }

        private void putAppIcon(String item) {
            put(item, R.drawable.ic_app_2);
        }

        private void putExcelIcon(String item) {
            put(item, R.drawable.ic_excel_2);
        }

        private void putTxtIcon(String item) {
            put(item, R.drawable.ic_txt_2);
        }

        private void putVideoIcon(String item) {
            put(item, R.drawable.ic_video_2);
        }

        private void putWordIcon(String item) {
            put(item, R.drawable.ic_word_2);
        }

        private void putXmlIcon(String item) {
            put(item, R.drawable.ic_xml_2);
        }

        private void putChmIcon(String item) {
            put(item, R.drawable.ic_chm_2);
        }

        private void putHtmlIcon(String item) {
            put(item, R.drawable.ic_html_2);
        }

        private void putLogIcon(String item) {
            put(item, R.drawable.ic_log_2);
        }

        private void putMusicIcon(String item) {
            put(item, R.drawable.ic_music_2);
        }

        private void putPdfIcon(String item) {
            put(item, R.drawable.ic_pdf_2);
        }

        private void putPictureIcon(String item) {
            put(item, R.drawable.ic_picture_2);
        }

        private void putPptIcon(String item) {
            put(item, R.drawable.ic_ppt_2);
        }
    };

    /**
     * 获取图标资源Alt1
     *
     * @param fileTypeName 类型名称
     * @return int
     */
    public static int getFileIconRes1(String fileTypeName) {
        // Locale.ROOT keeps the result independent of the device language; under a Turkish default
        // locale, "ICO" would not lowercase to "ico". "JPG" becomes "jpg" and returns
        // ic_picture_1. containsKey guards get, so the Integer is never null when unboxed.
        if (fileTypeName != null
                && iconMapAlt1.containsKey(fileTypeName.toLowerCase(Locale.ROOT))) {
            return iconMapAlt1.get(fileTypeName.toLowerCase(Locale.ROOT));
        }

        // Null, empty or unlisted names such as "md" return ic_unknown_1.
        return R.drawable.ic_unknown_1;
    }

    /**
     * 获取图标资源Alt2
     *
     * @param fileTypeName 类型名称
     * @return int
     */
    public static int getFileIconRes2(String fileTypeName) {
        // Same lookup against iconMapAlt2: "Docx" returns ic_word_2, and anything unlisted returns
        // ic_unknown_2.
        if (fileTypeName != null
                && iconMapAlt2.containsKey(fileTypeName.toLowerCase(Locale.ROOT))) {
            return iconMapAlt2.get(fileTypeName.toLowerCase(Locale.ROOT));
        }

        return R.drawable.ic_unknown_2;
    }

    /**
     * 获取图标资源
     *
     * @param fileTypeName 类型名称
     * @return int
     */
    public static int getFileIconRes(String fileTypeName) {
        // Lookup in the default set, which getFileIconBitmap uses when phoneVersion is below 2:
        // "PDF" returns ic_pdf and "" returns ic_unknown.
        if (fileTypeName != null && iconMap.containsKey(fileTypeName.toLowerCase(Locale.ROOT))) {
            return iconMap.get(fileTypeName.toLowerCase(Locale.ROOT));
        }

        return R.drawable.ic_unknown;
    }
}
