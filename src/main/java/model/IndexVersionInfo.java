package model;

/**
 * One category of the speech index config: its name, the index version and how many files the
 * unpacked index holds.
 */
public class IndexVersionInfo {
    private String name;
    private String version;
    private int c_file_num;

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCFileNum(int c_file_num) {
        this.c_file_num = c_file_num;
    }

    public int getFileCount() {
        return c_file_num;
    }
}
