// Stand-in for the app's server (and the payment gateway), written for this project: it is used by
// the tests and is runnable on its own (see StandInServer). This class holds the read-only data that
// is loaded once from standin-data.json on the class path.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StandInData {

    static final String RESOURCE = "/standin-data.json";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private static StandInData loaded;

    /** A category or a class: {"ID","Name"}. */
    static final class Named {
        @SerializedName("ID") String id;
        @SerializedName("Name") String name;
    }

    static final class NewsItem {
        @SerializedName("ID") String id;
        @SerializedName("NewsName") String name;
        @SerializedName("ModifiedDate") String modifiedDate;
        @SerializedName("Content") String content;
    }

    /** Serialized as it is for the document lists (ClassID is an extra key the app ignores). */
    static final class Doc {
        @SerializedName("DocID") String id;
        @SerializedName("DocN") String number;
        @SerializedName("DocInfo") String info;
        @SerializedName("DocDate") String date;
        @SerializedName("CtgID") String categoryId;
        @SerializedName("ClassID") String classId;
        @SerializedName("InUse") String inUse;
        @SerializedName("freeFLAG") String free;
        transient LocalDate day;
        transient List<Release> releases = new ArrayList<>();

        boolean isFree() {
            return "1".equals(free);
        }
    }

    static final class Release {
        @SerializedName("ID") String id;
        @SerializedName("DocID") String docId;
        @SerializedName("LangID") String lang;
        @SerializedName("ReleaseDate") String releaseDate;
        /** Absent for the releases of free documents. */
        @SerializedName("Price") String price;
        @SerializedName("Content") String content;
    }

    /** An online payment product: {"ID","Name","ActivePeriod","Balance","Price","Period"}. */
    static final class Product {
        @SerializedName("ID") String id;
        @SerializedName("Name") String name;
        @SerializedName("ActivePeriod") String activePeriod;
        @SerializedName("Balance") String balance;
        @SerializedName("Price") String price;
        @SerializedName("Period") String period;
    }

    static final class Gateway {
        String terminal;
        String trType;
        String currency;
        String country;
        String merchGmt;
        String merchName;
        String merchUrl;
        String backref;
        String signKey;
    }

    int freePeriodDays;
    String currencyName;
    Gateway gateway;
    List<Named> categories;
    List<Named> classes;
    List<NewsItem> news;
    List<Doc> documents;
    List<Release> releases;
    List<Product> products;

    transient Map<String, Doc> docsById;
    transient Map<String, Release> releasesById;

    /** Loads the data file the first time and returns the same instance afterwards. */
    static synchronized StandInData get() {
        if (loaded == null) {
            loaded = load();
        }
        return loaded;
    }

    private static StandInData load() {
        InputStream in = StandInData.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException(RESOURCE + " is not on the class path");
        }
        StandInData data;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, StandInData.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data.index();
        return data;
    }

    /** Sorts news and documents newest first and links every release to its document. */
    private void index() {
        news.sort(Comparator.comparing((NewsItem n) -> n.modifiedDate).reversed());
        docsById = new HashMap<>();
        for (Doc doc : documents) {
            doc.day = LocalDate.parse(doc.date, DAY);
            docsById.put(doc.id, doc);
        }
        documents.sort(Comparator.comparing((Doc d) -> d.day)
                .thenComparing(d -> Long.parseLong(d.id)).reversed());
        releasesById = new HashMap<>();
        for (Release release : releases) {
            Doc doc = docsById.get(release.docId);
            if (doc == null) {
                throw new IllegalStateException("release " + release.id + " names unknown document " + release.docId);
            }
            doc.releases.add(release);
            releasesById.put(release.id, release);
        }
    }
}
