/*
 * Loads and saves the language settings as an XML file in the app's data folder. One XStream
 * instance is set up with aliases so the file uses the element names LanguageConfig, Config,
 * Language and Country. When the read returns null, a fresh LanguageConfig is returned instead, so
 * callers never get null.
 */
package com.daldavia.base.settings.language;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class LanguageDao {
    private static final String TAG = "LanguageDao";

    private Context context;
    private String path;
    private XStream xstream;
    private String fileName;

    public LanguageDao(Context context){
        this.context = context;
        this.xstream = setupXStreamObject();
        this.path = Utils.getGuideWitDataFolder(context);
        this.fileName = "LanguageConfig.xml";
    }

    public LanguageConfig getLanguageConfig(){
        Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
        return obj != null ? (LanguageConfig)obj : new LanguageConfig();
    }

    public boolean saveLanguageConfig(LanguageConfig config){
        // Logs the exact XML before writing; the result of writeXMLFile is passed straight back to
        // the caller.
        Log.v(TAG, xstream.toXML(config));
        return Utils.writeXMLFile(context, path, fileName, xstream, config);
    }

    private XStream setupXStreamObject(){
        XStream xstream = new XStream();
        xstream.alias("LanguageConfig", LanguageConfig.class);
        xstream.alias("Config", Config.class);

        xstream.aliasField("Config", LanguageConfig.class, "config");
        xstream.aliasField("Language", Config.class, "language");
        xstream.aliasField("Country", Config.class, "country");

        return xstream;
    }

    private String getFileFullPath(){
        // The folder and the file name are joined with nothing between them.
        return new StringBuilder().append(path).append(fileName).toString();
    }
}
