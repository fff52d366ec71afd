package app.voice;

/**
 * Each constant keeps its own meaning comment; MEAN_PLAY_SHOW_MEDIAS has none, so check its uses
 * before relying on it.
 */
public enum VoiceIntent {

    MEAN_UNKNOWN,         // 未知的
    MEAN_WANT,            // 我想
    MEAN_OPEN,            // 打开
    MEAN_JUMP_OTH_APP,    // 跳转到其他应用
    MEAN_NUM_SWITCH,      // 数字切台
    MEAN_NUM_SWITCH_TITLE,// 数字切台+片名
    MEAN_NOTHING,         // 无语意
    MEAN_OTH_APP_SEARCH_MEDIA, // 到其他应用搜索相关节目
    MEAN_PLAY_CTRL,       // 播控相关
    MEAN_SHOW_MEDIAS,     // 展示节目列表
    MEAN_PLAY_MEDIA,      // 播放节目
    MEAN_PLAY_SHOW_MEDIAS,
    MEAN_FAV_IF_NOT,      // 如果没有则收藏
    MEAN_HISTORY_IF_NOT,  // 如果没有则记录
    MEAN_UNHANDLE,        // 未处理
    
    MEAN_FAV,             // 收藏
    MEAN_HISTORY,         // 记录
    MEAN_SHOW             // 展示
}
