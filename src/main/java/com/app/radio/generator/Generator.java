/*
 * Builds a greenDAO schema holding a Channel entity (id plus nine fields) and a Stream entity (id
 * plus url), then has DaoGenerator write the generated entity and DAO sources to disk.
 */
package com.app.radio.generator;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

public class Generator {

    public static void main(String[] args) {
        // The number is the schema version that the generated code reports, and the string is the
        // Java package the classes are generated into.
        Schema schema = new Schema(163, "com.lastthink.core.models");

        Entity channel = schema.addEntity("Channel");
        channel.addIdProperty();
        channel.addStringProperty("name");
        channel.addLongProperty("cat_id");
        channel.addStringProperty("urlAddress");
        channel.addStringProperty("desc");
        channel.addStringProperty("imagename");
        channel.addIntProperty("isFavorite");
        channel.addIntProperty("playerNumber");
        channel.addIntProperty("priority");
        channel.addBooleanProperty("isPodcast");

        Entity stream = schema.addEntity("Stream");
        stream.addIdProperty();
        stream.addStringProperty("url");

        // Output goes to the JVM working directory, so where the generator is launched from
        // decides where the files land.
        String outPut = System.getProperty("user.dir");

        try {
            new DaoGenerator().generateAll(schema, outPut);
        } catch (Exception e) {
            // Generation errors are only printed, and main still returns normally.
            e.printStackTrace();
        }
    }
}
