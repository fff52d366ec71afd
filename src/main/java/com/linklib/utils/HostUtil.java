package com.linklib.utils;

/**
 * The app's data hosts, tried in turn: a failed request moves on to the next one. The list is the
 * setting cherrytv.data_hosts (comma separated).
 */
public class HostUtil {
    private static HostUtil ins;
    private final String[] hosts;
    private int cur;

    private HostUtil() {
        hosts = System.getProperty("cherrytv.data_hosts",
                "http://data1.cherrytv.example,http://data2.cherrytv.example").split(",");
    }

    public static synchronized HostUtil Ins() {
        if (ins == null) {
            ins = new HostUtil();
        }
        return ins;
    }

    public synchronized String getCurDataHost() {
        return hosts[cur];
    }

    public synchronized void switchNextDataHost() {
        cur = (cur + 1) % hosts.length;
    }
}
