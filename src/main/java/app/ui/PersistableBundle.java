/*
 * String-keyed value map that round-trips through XML text, using the platform pull parser and
 * serializer with the XmlUtils map routines. The two conversions do not throw for the failures
 * they catch: fromXml logs and returns an empty bundle, and toXml logs and returns an empty
 * string. The public map field is the live storage, so callers read and write it directly.
 */
package app.ui;

import android.util.Xml;

import com.evernote.android.job.util.JobCat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class PersistableBundle {
    private static final JobCat logger = new JobCat("PersistableBundleCompat");
    public final Map<String, Object> map;

    public PersistableBundle() {
        this(new HashMap());
    }

    public PersistableBundle(PersistableBundle paramPersistableBundle) {
        // Shallow copy: the new HashMap has its own entries but shares the value objects with the
        // source bundle.
        this(new HashMap(paramPersistableBundle.map));
    }

    public static PersistableBundle fromXml(String paramString) {
        try {
            InputStream localInputStream = new ByteArrayInputStream(paramString.getBytes("UTF-8"));
            try {
                XmlPullParser localXmlPullParser = Xml.newPullParser();
                // A null encoding makes the parser detect the encoding from the input itself.
                localXmlPullParser.setInput(localInputStream, null);
                HashMap localHashMap = (HashMap) XmlUtils.readMapXml(localXmlPullParser, new String[1]);
                return new PersistableBundle(localHashMap);
            } catch (XmlPullParserException localXmlPullParserException) {
                logger.e(localXmlPullParserException);
                return new PersistableBundle();
            } catch (IOException localIOException) {
                logger.e(localIOException);
                return new PersistableBundle();
            } catch (VerifyError localVerifyError) {
                logger.e(localVerifyError);
                return new PersistableBundle();
            } finally {
                // A failed close is ignored; the stream only wraps an in-memory byte array.
                try {
                    localInputStream.close();
                } catch (IOException localIOException) {
                }
            }
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            // UTF-8 is a required charset on the platform, so this branch also just yields an
            // empty bundle.
            logger.e(localUnsupportedEncodingException);
        }
        return new PersistableBundle();
    }

    private PersistableBundle(Map<String, Object> paramMap) {
        this.map = paramMap;
    }

    public final String toXml() {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        try {
            Map localMap = this.map;
            XmlSerializer localXmlSerializer = Xml.newSerializer();
            localXmlSerializer.setOutput(localByteArrayOutputStream, "utf-8");
            // Starts the document with an XML declaration marked standalone.
            localXmlSerializer.startDocument(null, Boolean.valueOf(true));
            // Asks the serializer to indent nested elements in the output text.
            localXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            XmlUtils.writeMapXml(localMap, null, localXmlSerializer);
            localXmlSerializer.endDocument();
            return localByteArrayOutputStream.toString("UTF-8");
        } catch (XmlPullParserException localXmlPullParserException) {
            logger.e(localXmlPullParserException);
            return "";
        } catch (IOException localIOException) {
            logger.e(localIOException);
            return "";
        } catch (Error localError) {
            logger.e(localError);
            return "";
        } finally {
            try {
                localByteArrayOutputStream.close();
            } catch (IOException localIOException) {
            }
        }
    }
}
