package app.voice;

/**
 * Order matters wherever these constants are compared by ordinal or stored by position.
 */
public enum TargetType {
    MEDIA_MOVIE_CHAL, // 电影电视剧
    MEDIA_SERIES, // 连续剧
    APP; //应用
}
