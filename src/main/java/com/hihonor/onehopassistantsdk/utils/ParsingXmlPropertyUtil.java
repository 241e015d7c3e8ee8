/*
 * Reads package names from a configuration XML file. loadPackageNames asks findCfgFilePath for a
 * path, and findCfgFilePath gets candidate files from a platform policy class loaded by reflection
 * in getCfgFileList. loadPackageNames then opens the chosen file and passes an XmlPullParser to
 * parsePackageNames, which refills the caller's collection with the text of each package_name
 * element. A failure at any step is logged and becomes an empty list, an empty Optional or false,
 * never an exception.
 */
package com.hihonor.onehopassistantsdk.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.onehopassistantsdk.OhLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析xml工具类
 */
public class ParsingXmlPropertyUtil {
    private static final String logTag = "ParsingXmlPropertyUtil";

    private ParsingXmlPropertyUtil() {
    }

    /**
     * 获取cust限制文件
     *
     * @param relativePath 配置文件相对路径
     * @param type 配置类型
     * @return ArrayList<File>
     */
    private static ArrayList<File> getCfgFileList(String relativePath, int type) {
        // Starts as an empty list, so every failure path below returns an empty list rather than
        // null.
        ArrayList<File> fileList = new ArrayList<>();
        try {
            // The policy class is resolved by name at run time; when it is absent, the catch
            // blocks leave the list empty.
            Class<?> custModelClass = Class.forName("com.hihonor.cust.HwCfgFilePolicy");
            Method getCfgFileListMethod = custModelClass.getMethod("getCfgFileList", String.class, int.class);
            // The method is static, so it is invoked with a null receiver; the list is filled only
            // if the result is an ArrayList.
            Object custFileList = getCfgFileListMethod.invoke(null, relativePath, type);
            if (custFileList instanceof ArrayList) {
                fileList = (ArrayList<File>) getCfgFileListMethod.invoke(null, relativePath, type);
            }
        } catch (ClassNotFoundException e) {
            OhLog.logError(logTag, "ClassNotFoundException.");
        } catch (NoSuchMethodException e) {
            OhLog.logError(logTag, "NoSuchMethodException ");
        } catch (UnsupportedOperationException e) {
            OhLog.logError(logTag, "UnsupportedOperationException.");
        } catch (InvocationTargetException e) {
            OhLog.logError(logTag, "InvocationTargetException.");
        } catch (IllegalArgumentException e) {
            OhLog.logError(logTag, "IllegalArgumentException.");
        } catch (IllegalAccessException e) {
            OhLog.logError(logTag, "IllegalAccessException.");
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error rather than an Exception, so it needs its own catch
            // for the case where the class cannot be loaded.
            OhLog.logError(logTag, "NoClassDefFoundError: CfgFilePolicy fileList not exists.");
        }
        return fileList;
    }

    public static Optional<String> findCfgFilePath(String fileName) {
        // Candidates are looked up under an "xml/" prefix with type 0, so the file name "a.xml" is
        // requested as "xml/a.xml".
        ArrayList<File> files = getCfgFileList("xml/" + fileName, 0);
        if (files != null && files.size() > 0) {
            OhLog.logDebug(logTag, "getCfgFileList, files.size = " + files.size());
            // Scans from the end, so the last existing file wins; with three entries where only
            // indexes 0 and 2 exist, the path of index 2 is returned.
            for (int i = files.size() - 1; i >= 0; i--) {
                File file = files.get(i);
                if (file != null && file.exists()) {
                    OhLog.logDebug(logTag, "get file path success.");
                    return Optional.of(file.getPath());
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 加载packageNames
     *
     * @param fileName 配置文件名
     * @param packageNames 存放包名的集合
     * @return 读取文件的结果 true / false
     */
    public static boolean loadPackageNames(String fileName, Collection<String> packageNames) {
        // Rejects bad input before any lookup and leaves the caller's collection untouched.
        if (TextUtils.isEmpty(fileName) || packageNames == null) {
            OhLog.logWarning(logTag, "fileName or collections is empty");
            return false;
        }

        Optional<String> filePathOptional = findCfgFilePath(fileName);
        File cfgFile;
        if (filePathOptional.isPresent()) {
            cfgFile = new File(filePathOptional.get());
        } else {
            OhLog.logDebug(logTag, "cust file is not exist");
            return false;
        }
        // try-with-resources closes the stream on both the success and the exception paths.
        try (InputStream inputStream = new FileInputStream(cfgFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            // The parser result becomes the return value; reaching the code after the catch blocks
            // means an exception occurred, which gives false.
            return parsePackageNames(parser, packageNames);
        } catch (FileNotFoundException e) {
            OhLog.logError(logTag, "configuration FileNotFoundException");
        } catch (XmlPullParserException e) {
            OhLog.logError(logTag, "configuration XmlPullParserException");
        } catch (IOException e) {
            OhLog.logError(logTag, "configuration IOException");
        }
        OhLog.logDebug(logTag, "cust file is not exist");
        return false;
    }

    /**
     * 解析packageNames
     *
     * @param parser xml解析器
     * @param packageNames 存放包名的集合
     * @return 读取文件的结果 true / false
     */
    public static boolean parsePackageNames(XmlPullParser parser, Collection<String> packageNames) {
        if (parser == null || packageNames == null) {
            OhLog.logWarning(logTag, "parser or collections is null");
            return false;
        }
        // Clears the collection first, so earlier contents are replaced rather than merged; an
        // error partway through leaves only the names read before it.
        packageNames.clear();
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = "";
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                    // At START_DOCUMENT getName returns null, which never equals "package_name",
                    // so only real start tags can add names.
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("package_name".equals(name)) {
                            // nextText returns the element's text and moves to its end tag; for
                            // example, <package_name>com.example.app</package_name> adds
                            // "com.example.app".
                            packageNames.add(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            OhLog.logError(logTag, "XmlPullParserException");
        } catch (NumberFormatException e) {
            OhLog.logError(logTag, "Invalid configuration value input.");
        } catch (IOException e) {
            OhLog.logError(logTag, "get IOException");
        }
        // Returns true whenever parser and collection are non-null, even after a caught parse or
        // I/O error, so a caller sees whatever names were collected.
        return true;
    }
}
