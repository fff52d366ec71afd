package app.voice;

public enum PlayerAction {
    FORWARD,      //快进
    REWIND,       //快退
    PAUSE,        //暂停
	STOP,
    RESUME,
    PLAY,
	RE_PLAY,     //重新播放
    SCALE_BIG,    //增大
    SCALE_SMALL,  //缩小
    UP,           //上
    DOWN,         //下
    UNKNOWN,
    EXIT
}
