/*
 * Keeps a registry of the MIDP content types the media layer supports, each with a file extension
 * and the protocols it can be reached over. Types and protocols are linked both ways, so either
 * can be listed from the other. The built-in table is loaded by init on the first query, and each
 * public query except getMIMEType and getInstance calls init first. getAndroidMIME turns a MIDP
 * content type into Android's MIME type by going through the registered extension and then the
 * platform MimeTypeMap.
 */
package com.evradex.android.media;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatManager {

    /**
     * One registered content type. Its protocol list and each Protocol's format list refer to each
     * other, so both must be updated together, as setProtocols does.
     */
    private class Format {
        private final String extension;

        private final String mimeType;

        private final List<Protocol> protocolsSuported;

        public Format(String mimeType, String extension) {
            protocolsSuported = new ArrayList<Protocol>();
            this.mimeType = mimeType;
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        public String getMimeType() {
            return mimeType;
        }

        /**
         * Names come out in the order given to setProtocols.
         */
        public String[] getProtocols() {
            ArrayList<String> protocols = new ArrayList<String>();
            for (Protocol protocol : protocolsSuported) {
                protocols.add(protocol.name);
            }
            return protocols.toArray(new String[protocols.size()]);
        }

        /**
         * Replaces this format's protocol list, creating a Protocol the first time a name is seen.
         * Protocol objects are shared through protocolsMap, so "capture", for example, ends up as
         * one object listing audio/amr-nb, image/jpg, image/jpeg and video/H263.
         */
        public void setProtocols(String[] protocols) {
            protocolsSuported.clear();
            for (String protocolName : protocols) {
                Protocol protocol;

                if (protocolsMap.containsKey(protocolName)) {
                    protocol = protocolsMap.get(protocolName);
                } else {
                    protocol = new Protocol(protocolName);
                    protocolsMap.put(protocolName, protocol);
                }
                protocol.addFormat(this);
                protocolsSuported.add(protocol);
            }
        }

    }

    /**
     * One transport name and the formats registered for it, in registration order.
     */
    private class Protocol {
        private final String name;

        private final List<Format> formatsSuported = new ArrayList<Format>();

        public Protocol(String name) {
            this.name = name;
        }

        void addFormat(Format format) {
            formatsSuported.add(format);
        }

        /**
         * Lists MIME types in the order formats were linked to this protocol; e.g. "rtp" gives
         * video/H263, video/mp4, video/mpg4.
         */
        public String[] getContentTypes() {
            ArrayList<String> contentTypes = new ArrayList<String>();
            for (Format format : formatsSuported) {
                contentTypes.add(format.mimeType);
            }
            return contentTypes.toArray(new String[contentTypes.size()]);
        }
    }

    /**
     * Created eagerly, but its tables stay empty until the first query runs init.
     */
    private static final FormatManager instance = new FormatManager();

    public static FormatManager getInstance() {
        return instance;
    }

    /**
     * Keyed by content type exactly as registered, so lookups are case-sensitive: "video/h263" is
     * not found.
     */
    private final Map<String, Format> formatsMap = new HashMap<String, Format>();

    /**
     * Keyed by protocol name; filled only as a side effect of Format.setProtocols.
     */
    private final Map<String, Protocol> protocolsMap = new HashMap<String, Protocol>();

    /**
     * Set before the table is loaded, so later calls to init return at once.
     */
    private boolean initialized = false;

    private FormatManager() {
    }

    /**
     * Throws a RuntimeException for a content type already present. Several types may share one
     * extension, e.g. audio/aac and video/mp4 both map to 3gp.
     */
    private Format addFormat(String mimeType, String extension, String[] protocols) {
        if (formatsMap.containsKey(mimeType)) {
            throw new RuntimeException("Format already registered : " + mimeType);
        }
        Format format = new Format(mimeType, extension);
        format.setProtocols(protocols);

        formatsMap.put(mimeType, format);

        return format;
    }

    private void init() {
        // Loads built-in formats
        if (!initialized) {
            initialized = true;

            // Each entry gives a content type, the extension used to look up the Android MIME
            // type, and the protocols it is offered over. Every entry includes file, http and
            // https.
            addFormat("audio/aac", "3gp", new String[]{"file", "http", "https"});
            addFormat("audio/3gp", "3gp", new String[]{"file", "http", "https"});
            addFormat("audio/mp4", "3gp", new String[]{"file", "http", "https"});
            addFormat("audio/m4a", "3gp", new String[]{"file", "http", "https"});
            addFormat("audio/amr", "3gp", new String[]{"file", "http", "https"});
            addFormat("audio/amr-nb", "3gp", new String[]{"file", "http", "https", "capture"});
            addFormat("audio/amr-wb", "3gp", new String[]{"file", "http", "https"});
            addFormat("audio/mp3", "mp3", new String[]{"file", "http", "https"});
            addFormat("audio/x-mp3", "mp3", new String[]{"file", "http", "https"});
            addFormat("audio/mpeg", "mp3", new String[]{"file", "http", "https"});
            addFormat("audio/midi", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/mid", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/x-mid", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/xmf", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/mxmf", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/rtttl", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/rtx", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/ota", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/imy", "mid", new String[]{"file", "http", "https"});
            addFormat("audio/ogg", "ogg", new String[]{"file", "http", "https"});
            addFormat("audio/pcm", "wav", new String[]{"file", "http", "https"});
            addFormat("audio/wav", "wav", new String[]{"file", "http", "https"});
            addFormat("audio/x-wav", "wav", new String[]{"file", "http", "https"});
            addFormat("image/jpg", "jpg", new String[]{"file", "http", "https", "capture"});
            addFormat("image/jpeg", "jpg", new String[]{"file", "http", "https", "capture"});
            addFormat("image/gif", "gif", new String[]{"file", "http", "https"});
            addFormat("image/png", "png", new String[]{"file", "http", "https"});
            addFormat("image/bmp", "bmp", new String[]{"file", "http", "https"});
            addFormat("image/x-ms-bmp", "bmp", new String[]{"file", "http", "https"});
            addFormat("video/3gp", "3gp", new String[]{"file", "http", "https", "rtsp"});
            addFormat("video/3gpp", "3gp", new String[]{"file", "http", "https", "rtsp"});
            addFormat("video/H263", "3gp", new String[]{"file", "http", "https", "capture", "rtp", "rtsp"});
            addFormat("video/H264", "3gp", new String[]{"file", "http", "https"});
            addFormat("video/mp4", "3gp", new String[]{"file", "http", "https", "rtp", "rtsp"});
            addFormat("video/mpg4", "3gp", new String[]{"file", "http", "https", "rtp", "rtsp"});
            addFormat("video/mpe", "3gp", new String[]{"file", "http", "https"});
            addFormat("video/mpg", "3gp", new String[]{"file", "http", "https"});
            addFormat("video/mpeg", "3gp", new String[]{"file", "http", "https"});
            addFormat("audio/wma", "wma", new String[]{"file", "http", "https"});
            addFormat("audio/x-ms-wma", "wma", new String[]{"file", "http", "https"});
            addFormat("video/wmv", "wmv", new String[]{"file", "http", "https"});
            addFormat("video/x-ms-wmv", "wmv", new String[]{"file", "http", "https"});

        }
    }

    /**
     * Goes from content type to extension to Android MIME type, e.g. "audio/x-mp3" to "mp3" to
     * whatever MimeTypeMap holds for mp3. An unregistered type passes null on to getMIMEType.
     */
    public String getAndroidMIME(String midpMimeType) {
        return getMIMEType(getExtension(midpMimeType));
    }

    public String getExtension(String midpMimeType) {
        init();
        Format format = formatsMap.get(midpMimeType);

        // An unregistered or null content type gives null.
        return (format != null) ? format.getExtension() : null;
    }

    /**
     * Uses the platform's extension table directly, without the registry or init.
     */
    public String getMIMEType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * A null protocol lists every registered type in HashMap order. A named protocol lists its
     * types in registration order, e.g. "rtsp" gives video/3gp, video/3gpp, video/H263, video/mp4,
     * video/mpg4. An unknown protocol gives null rather than an empty array.
     */
    public String[] getSupportedContentTypes(String protocol) {
        init();

        String[] contentTypes;

        if (protocol == null) {
            ArrayList<String> contentTypeArray = new ArrayList<String>();

            for (Format format : formatsMap.values()) {
                contentTypeArray.add(format.mimeType);
            }

            contentTypes = contentTypeArray.toArray(new String[contentTypeArray.size()]);
        } else {
            Protocol protocolObject = protocolsMap.get(protocol);

            contentTypes = (protocolObject != null) ? protocolObject.getContentTypes() : null;
        }

        return contentTypes;
    }

    /**
     * Mirrors getSupportedContentTypes. A null type lists all six protocol names (file, http,
     * https, capture, rtp, rtsp) in HashMap order, and an unknown content type gives null.
     */
    public String[] getSupportedProtocols(String contentType) {
        init();

        String[] protocols;

        if (contentType == null) {
            ArrayList<String> protocolsArray = new ArrayList<String>();

            for (Protocol protocol : protocolsMap.values()) {
                protocolsArray.add(protocol.name);
            }

            protocols = protocolsArray.toArray(new String[protocolsArray.size()]);
        } else {
            Format format = formatsMap.get(contentType);

            protocols = (format != null) ? format.getProtocols() : null;
        }

        return protocols;
    }
}
