package media;

import java.util.Objects;

/**
 * One channel: its title (what the speech index knows it by), the name shown, its key, and the
 * address that plays it. Two channels are the same when their titles are.
 */
public class Challenge {
    private String title;
    private String name;
    private String key;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Challenge && Objects.equals(title, ((Challenge) obj).title);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title);
    }
}
