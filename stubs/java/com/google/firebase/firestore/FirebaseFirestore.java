// Stand-in for com.google.firebase.firestore.FirebaseFirestore: firebase-firestore is not served by
// any registry reachable here, and the real one talks to Google's servers. The documents come from a
// local JSON file instead (see readCollection below).
package com.google.firebase.firestore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    /** Setting: path of the JSON file holding the collections (relative to the working dir). */
    static final String FILE_PROPERTY = "sem.firestore";
    static final String FILE_DEFAULT = "stubs/firestore.json";
    /** Setting: base URL put in place of "${sem.server}" inside the file's strings. */
    static final String SERVER_PROPERTY = "sem.server";
    static final String SERVER_DEFAULT = "http://127.0.0.1:8480";

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Provided collection path must not be null or empty.");
        }
        return new CollectionReference(collectionPath);
    }

    /**
     * Reads the documents of one collection. The file is a JSON object whose keys are collection
     * names and whose values are arrays of documents (JSON objects). It is read anew on every
     * query, so a changed file or setting is seen by the next query. A collection missing from
     * the file is empty, as in Firestore.
     */
    static List<Map<String, Object>> readCollection(String collectionPath) throws FirebaseFirestoreException {
        File file = new File(System.getProperty(FILE_PROPERTY, FILE_DEFAULT));
        String server = System.getProperty(SERVER_PROPERTY, SERVER_DEFAULT);
        JsonElement root;
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(reader);
        } catch (IOException | JsonParseException e) {
            throw new FirebaseFirestoreException("Cannot read documents from " + file.getAbsolutePath() + " (setting " + FILE_PROPERTY + "): " + e, e);
        }
        if (!root.isJsonObject()) {
            throw new FirebaseFirestoreException(file.getAbsolutePath() + " must hold a JSON object of collections", null);
        }
        JsonElement collection = root.getAsJsonObject().get(collectionPath);
        List<Map<String, Object>> documents = new ArrayList<>();
        if (collection == null || collection.isJsonNull()) {
            return documents;
        }
        if (!collection.isJsonArray()) {
            throw new FirebaseFirestoreException("Collection \"" + collectionPath + "\" in " + file.getAbsolutePath() + " must be an array of documents", null);
        }
        for (JsonElement document : collection.getAsJsonArray()) {
            if (!document.isJsonObject()) {
                throw new FirebaseFirestoreException("A document of \"" + collectionPath + "\" is not a JSON object", null);
            }
            documents.add(toMap(document.getAsJsonObject(), server));
        }
        return documents;
    }

    private static Map<String, Object> toMap(JsonObject object, String server) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            map.put(field.getKey(), toValue(field.getValue(), server));
        }
        return map;
    }

    /** Firestore hands back strings, booleans, Long for integers, Double for other numbers, maps and lists. */
    private static Object toValue(JsonElement element, String server) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject(), server);
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement item : array) {
                list.add(toValue(item, server));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException notIntegral) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString().replace("${" + SERVER_PROPERTY + "}", server);
    }
}
