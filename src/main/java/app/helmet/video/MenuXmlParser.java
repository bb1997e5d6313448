/*
 * Turns camera XML into CameraMenu lists, and a file listing into HelmetFile objects, using a pull
 * parser that walks events until END_DOCUMENT. Menu parsing starts a CameraMenu and a fresh item
 * list at each opening menu tag. It fills the selection and items from nested sel and item tags,
 * then attaches the items and stores the menu at the closing menu tag. The same loop reads either
 * a packaged resource or any stream, and the URL variants open the stream through
 * OkHttpClientWrapper and close it after parsing. The file listing keeps one current HelmetFile,
 * fills it from child tags and adds it to the result at each closing file tag.
 */
package app.helmet.video;

import android.content.Context;
import android.text.TextUtils;

import app.http.OkHttpClientWrapper;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.CameraMenu;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.CameraMenuItem;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MenuXmlParser {
    public static final String TAG = "XmlParserHelper";


    /**
     * parse file in res/xml,R.xml.camera_menu
     * @param context context
     * @throws XmlPullParserException XmlPullParserException
     * @throws IOException IOException
     */
    public static List<CameraMenu> parseCameraMenusFromResources(Context context) throws XmlPullParserException, IOException {
        List<CameraMenu> list = new ArrayList<>();
        CameraMenu cameraMenu = null;
        // This first list only collects item tags that appear before any menu tag, and it is
        // dropped unread once the first menu replaces it.
        List<CameraMenuItem> itemList = new ArrayList<>();
        XmlPullParser parser = context.getResources().getXml(R.xml.camera_menu);
        if (parser == null) {
            // Thrown as an unchecked exception, so it is not among the declared throws and callers
            // must catch it separately.
            throw new NullPointerException("can not find the xml file in 'res/xml' folder");
        }
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    //doc start
                    break;
                case XmlPullParser.START_TAG:
                    // Tag names are compared ignoring case, so MENU or Menu start a menu as well.
                    if ("menu".equalsIgnoreCase(parser.getName())) {
                        cameraMenu = new CameraMenu();
                        cameraMenu.setTitle(parser.getAttributeValue(null,
                                "title"));
                        cameraMenu.setId(parser.getAttributeValue(null,
                                "id"));
                        // A new list per menu keeps items from one menu out of the next. Each
                        // menu's items end up in their own list.
                        itemList = new ArrayList<>();
                    } else if ("sel".equalsIgnoreCase(parser.getName())) {
                        // A sel tag outside any menu is skipped, but its text is still passed over
                        // by the following parser.next() calls.
                        if (cameraMenu != null)
                            cameraMenu.setSelection(parser.nextText());
                    } else if ("item".equalsIgnoreCase(parser.getName())) {
                        CameraMenuItem item = new CameraMenuItem();
                        item.setId(parser.getAttributeValue(null, "id"));
                        // nextText() reads the element's text and leaves the parser on its end
                        // tag, so the END_TAG case never sees item or sel ends. It throws
                        // XmlPullParserException if the element holds child tags.
                        item.setValue(parser.nextText());
                        itemList.add(item);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("menu".equalsIgnoreCase(parser.getName())) {
                        if(cameraMenu != null) {
                            cameraMenu.setItems(itemList);
                            list.add(cameraMenu);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Advancing here, after the switch, is what moves past the end tag left by nextText().
            eventType = parser.next();
        }
        return list;
    }

    /**
     * When autoClose is false the caller still owns the stream and must close it. When true, it is
     * closed even if parsing throws.
     */
    public static List<CameraMenu> parseCameraMenuStream(InputStream inputStream, boolean autoClose) throws IOException, XmlPullParserException, NullPointerException {
        if(inputStream == null) {
            Logger.logNotice(TAG, "inputStream is null");
            throw new NullPointerException("parameter inputStream is null");
        }
        List<CameraMenu> list = new ArrayList<>();
        CameraMenu cameraMenu = null;
        List<CameraMenuItem> itemList = new ArrayList<>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // The stream is decoded as UTF-8 whatever encoding the XML declaration names.
            parser.setInput(inputStream,"UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        //doc start
                        break;
                    case XmlPullParser.START_TAG:
                        if ("menu".equalsIgnoreCase(parser.getName())) {
                            cameraMenu = new CameraMenu();
                            cameraMenu.setTitle(parser.getAttributeValue(null,
                                    "title"));
                            cameraMenu.setId(parser.getAttributeValue(null,
                                    "id"));
                            itemList = new ArrayList<>();
                        } else if ("sel".equalsIgnoreCase(parser.getName())) {
                            if (cameraMenu != null)
                                cameraMenu.setSelection(parser.nextText());
                        } else if ("item".equalsIgnoreCase(parser.getName())) {
                            CameraMenuItem item = new CameraMenuItem();
                            item.setId(parser.getAttributeValue(null, "id"));
                            item.setValue(parser.nextText());
                            itemList.add(item);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("menu".equalsIgnoreCase(parser.getName())) {
                            if(cameraMenu != null) {
                                cameraMenu.setItems(itemList);
                                list.add(cameraMenu);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if(autoClose) {
                try {
                    // A failure while closing is rethrown and replaces any exception already
                    // propagating from the try block.
                    inputStream.close();
                } catch (IOException e1) {
                    throw e1;
                }
            }
        }
        return list;
    }

    public static List<CameraMenu> parseCameraMenuPath(String urlPath) throws IOException, XmlPullParserException {
        String cameraUrl = urlPath;
        // A null stream from openStream reaches parseCameraMenuStream, which logs and throws
        // NullPointerException.
        InputStream is = OkHttpClientWrapper.getInstance().openStream(cameraUrl);
        List<CameraMenu> cameraMenus = parseCameraMenuStream(is, true);
        return cameraMenus;
    }

    /**
     * Field mapping from the listing: name text goes to id, the format tag's size attribute to
     * name, its fps attribute to path and its text to format, attr text to date, and time text to
     * resolution.
     */
    public static List<HelmetFile> parseHelmetFileList(String urlPath) throws IOException, XmlPullParserException {
        List<HelmetFile> list = new ArrayList<>();
        HelmetFile file = null;
        InputStream inputStream = null;
        try {
            inputStream = OkHttpClientWrapper.getInstance().openStream(urlPath);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream,"UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        //doc start
                        break;
                    case XmlPullParser.START_TAG:
                        if ("file".equalsIgnoreCase(parser.getName())) {
                            // Each opening file tag replaces the current HelmetFile. Tags before
                            // the first file tag are ignored because file is still null.
                            file = new HelmetFile();
                        } else if ("name".equalsIgnoreCase(parser.getName())) {
                            if(file!=null) {
                                file.setId(parser.nextText());
                            }
                        } else if ("format".equalsIgnoreCase(parser.getName())) {
                            if(file!=null) {
                                // These two attributes are read before nextText(), because they
                                // belong to the start tag and are no longer reachable once the
                                // parser moves to the end tag.
                                file.setName(parser.getAttributeValue(null, "size"));
                                file.setPath(parser.getAttributeValue(null, "fps"));
                                file.setFormat(parser.nextText());
                            }
                        } else if ("size".equalsIgnoreCase(parser.getName())) {
                            if(file!=null) {
                                String size = parser.nextText();
                                // Empty size text leaves the size unset. Non-numeric text makes
                                // Long.valueOf throw NumberFormatException, which is not caught
                                // here, but the finally block still closes the stream.
                                if(!TextUtils.isEmpty(size)) {
                                    file.setSize(Long.valueOf(size));
                                }
                            }
                        } else if ("attr".equalsIgnoreCase(parser.getName())) {
                            if(file!=null) {
                                file.setDate(parser.nextText());
                            }
                        } else if ("time".equalsIgnoreCase(parser.getName())) {
                            if(file!=null) {
                                file.setResolution(parser.nextText());
                            }
                        } else if ("amount".equalsIgnoreCase(parser.getName())) {
                            // The amount value is only logged and is not stored in the returned
                            // list.
                            Logger.logDebug(TAG, "file amount:"+parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("file".equalsIgnoreCase(parser.getName())) {
                            if(file!=null) {
                                // The same object stays current after being added, so any child
                                // tags met before the next file tag would still change it.
                                list.add(file);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            throw e;
        } catch (XmlPullParserException e) {
            throw e;
        } finally {
            // The null check covers openStream failing before a stream was assigned, and the close
            // runs on both success and failure.
            if(inputStream != null)
                inputStream.close();
        }
        return list;
    }


}
