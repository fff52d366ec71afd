/*
 * Turns one Chinese speech-recognition result into a structured command held in this object's
 * fields, and carries that result between components as a Parcelable. parseText strips a leading
 * 我想/我要, an action verb and a leading 看, splits the text at category suffixes, and feeds each
 * segment to parseData. parseData first tries the player-control patterns, then trims the segment
 * with the title patterns, and last tries the app-type patterns through checkAppType. checkAppType
 * can call parseText again on what follows the app word, so these methods recurse and all write
 * into the same fields. Nothing is cleared between calls, so reset must run before a new utterance
 * is parsed.
 */
package com.melmeria.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.voice.ChineseNumberConverter;
import app.voice.ChineseNumberEncoder;
import app.voice.FavoriteKind;
import app.voice.MediaCategory;
import app.voice.PlayerAction;
import app.voice.TargetType;
import app.voice.VoiceIntent;

public class MeanParser implements Parcelable {
	static private final String TAG = MeanParser.class.getSimpleName();
	/**
	 * Tried in this order, and only the first one found is used to split, so the longer separators
	 * 分类的 and 分类 win over the bare 的 they contain.
	 */
	static private final Pattern[] categorySuffixPatterns = {
			Pattern.compile("分类的"),
			Pattern.compile("分类"), 
			Pattern.compile("类的"), 
			Pattern.compile("的")
	};
	static private final Pattern digitsPattern = Pattern.compile("^[0-9]+$");
	/**
	 * Anchored at the start, so it only matches a captured chunk such as 30秒 or 2个小时: group 1 is
	 * the number and group 2 the unit.
	 */
	static private final Pattern durationPattern = Pattern.compile("^(\\d+)((个*小时|分钟|毫秒|秒))");
	static private final Pattern chineseNumberPattern = Pattern.compile("^[零一二三四五六七八九十百千万亿]+$");
	/**
	 * The {0,2} also lets a bare leading 我 match, so that is removed too.
	 */
	static private final Pattern wantPrefixPattern = Pattern.compile("^(我[想要]{0,2})");
	static private final Pattern deEdgePattern = Pattern.compile("(^的)|(的$)");
	/**
	 * The lookbehind leaves the verb out of the match, so group() is only what follows it, e.g.
	 * 播放西游记 gives 西游记.
	 */
	static private final Pattern actionTargetPattern = Pattern.compile("(?<=(有没有|切换到|播放|回到|打开|看一下|跳转到|搜索|启动|显示|演示|展示))(.*)");
	static private final Pattern watchPattern = Pattern.compile("(?<=^(看))(.*)");
	
	/**
	 * Applied in order by parseData, each step rewriting the working text for the next; the entry
	 * at index 3 can send the loop back to index 2.
	 */
	static private final Pattern[] titlePatterns = {
			Pattern.compile("(.*)(?=[的|地]*(电影|电视剧|影片|节目|频道|台)$)"),
			Pattern.compile("^(第*)(.*)([集个页台部]{0,5})$"),
			Pattern.compile("^([0-9零一二三四五六七八九十百千万亿]{1,25})$"),
			Pattern.compile("^([0-9零一二三四五六七八九十百千万亿]{1,25})(.+)"),
			deEdgePattern
	};
	/**
	 * The index of the first matching entry picks the app in checkAppType: 0 live, 1 on-demand, 2
	 * and 3 the 成人 variants, 4 playback, 5 market.
	 */
	static private final Pattern[] appTypePatterns = {
			Pattern.compile("(?<=^(电视|直播|节目)的?)(.*)"),
			Pattern.compile("(?<=^(电影|电视剧|剧|影片|视频|点播)的?)(.*)"),
			Pattern.compile("(?<=^(成人)(电视|直播|节目)的?)(.*)"),
			Pattern.compile("(?<=^(成人)(电影|电视剧|剧|影片|视频|点播)的?)(.*)"),
			Pattern.compile("(?<=^(回看|直播回放|回放)的?)(.*)"),
			Pattern.compile("(?<=^((下载)?应用市场)的?)(.*)")
	};
	/**
	 * The index of the first entry found selects the PlayerAction in checkPlayCtrl. Matching uses
	 * find, so most entries hit anywhere in the text; 退出全屏 sits before the bare 全屏 entry so it
	 * scales down rather than up, and the exact-match 退出 entry does not catch it.
	 */
	static private final Pattern[] playCtrlPatterns = {
			Pattern.compile("^(播放)$"),
			Pattern.compile("^(退出)$"), 
			Pattern.compile("(退出|取消)全屏"), 
			Pattern.compile("(恢复|进入)*全屏"),
			Pattern.compile("(暂停|扇平)(播放)?"),
			Pattern.compile("(停止|结束)(播放)?"),
			Pattern.compile("(开始|恢复)(播放)?"),
			Pattern.compile("(快退|会退所|会退)(\\d+(个*小时))*(\\d+(分钟*))*(\\d+(秒))*"),
			Pattern.compile("(快进|会进|外径|爱静|会计)(\\d+(个*小时))*(\\d+(分钟*))*(\\d+(秒))*"),
			Pattern.compile("(上一)(页|部|个|台|频道|节目|影片|集)"),
			Pattern.compile("(下一)(页|部|个|台|频道|节目|影片|集)"),
			Pattern.compile("^(收藏|历史)的*(.*)(节目|影片|列表|记录)*")
	};
	
	static private final int titlePatternCount = titlePatterns.length;
	static private final int appTypePatternCount = appTypePatterns.length;
	static private final int playCtrlPatternCount = playCtrlPatterns.length;
	static private final int categorySuffixPatternCount = categorySuffixPatterns.length;

	private MediaCategory mainAppType;
	private String category;
	private String title;
	private String titleTextTypeName;
	/**
	 * -1 after reset means no index; parsing sets it to a spoken episode or channel number, or to
	 * 0 for a bare favourites/history request.
	 */
	private long itemIndex;
	/**
	 * Holds a MediaCategory name chosen by checkAppType, or whatever setJumpAppName stores.
	 */
	private String jumpAppName;
	private String jumpAppPck;
	private VoiceIntent meanType;
	private TargetType mediaType;
	private PlayerAction playCtrlType;
	private FavoriteKind categoryType;
	/**
	 * -1 after reset; parseSeekTime sets it to the summed seek length in milliseconds, 0 when no
	 * duration was spoken.
	 */
	private long seekMs;
	private String timestamp;
	private int itemNum;// 符合查询条件的目录数量
	private int pageNum;
	private int dbLimit;// 分页显示条目数
	private String queryDBCon;// 查询数据库条件
	private int pageIndex;
	private String srcText;//原始语音识别结果

	public MeanParser(MediaCategory mainAppType) {
		reset(mainAppType);
	}

	/**
	 * Tries each app-type prefix in order. On the first hit the text after the prefix becomes
	 * title, the app is chosen from the pattern index, and a non-empty remainder is parsed again
	 * through parseText; with isCategory set, whatever title that yields is moved into category.
	 * The intent becomes MEAN_OPEN if something to open remains, otherwise a plain jump to the
	 * app. Returns false on empty text or no match, leaving the fields as they were.
	 */
	private boolean checkAppType(String text, boolean isCategory) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		for (int i = 0; i < appTypePatternCount; i++) {
			Matcher m = appTypePatterns[i].matcher(text);
			if (!m.find())
				continue;
			String s = m.group();
			title = TextUtils.isEmpty(s)?"":s;
			int n = m.groupCount();
			for (int j = 0; j < n; j++) {
				s = m.group(j);
				String str = String.format("test regex checkAppType pattern%d group[%d]=%s", i, j, s);
			}
			switch (i) {
			case 0:
				jumpAppName = MediaCategory.LIVE.name();
				break;
			case 1:
				jumpAppName = MediaCategory.VOD.name();
				break;
			case 2:
				jumpAppName = MediaCategory.CR_LIVE.name();
				break;
			case 3:
				jumpAppName = MediaCategory.CR_VOD.name();
				break;
			case 4:
				jumpAppName = MediaCategory.PLAYBACK.name();
				break;
			case 5:
				jumpAppName =  MediaCategory.MARKET.name();
				break;
			}
			if (!TextUtils.isEmpty(title)) {
				// The remainder may itself hold verbs, numbers or suffixes, and this recursive
				// call can overwrite meanType and the other fields set so far.
				parseText(title);
				if (isCategory) {
					category = title;
					title = "";
				}
			}
			if (!TextUtils.isEmpty(jumpAppName)) {
				if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(category)) {
					meanType = VoiceIntent.MEAN_OPEN;	
				}	
				else {
					meanType = VoiceIntent.MEAN_JUMP_OTH_APP;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The first matching control pattern wins and sets meanType to MEAN_PLAY_CTRL; returning true
	 * makes parseData stop, so a control word anywhere in a segment overrides title parsing.
	 */
	private boolean checkPlayCtrl(String text, boolean isCategory) {
		String s;
		new StringBuilder().append("checkCtrl regexData=").append(text);
		if (TextUtils.isEmpty(text))
			return false;
		for (int i = 0; i < playCtrlPatternCount; i++) {
			Matcher m = playCtrlPatterns[i].matcher(text);
			if (!m.find()) {
				continue;
			}
			meanType = VoiceIntent.MEAN_PLAY_CTRL;
			int n = m.groupCount();
			switch (i) {
			case 0:
			case 6:
				playCtrlType = PlayerAction.PLAY;
				break;
			case 1:
				playCtrlType = PlayerAction.EXIT;
				break;
			case 2:
				playCtrlType = PlayerAction.SCALE_SMALL;
				break;
			case 3:
				playCtrlType = PlayerAction.SCALE_BIG;
				break;
			case 4:
				playCtrlType = PlayerAction.PAUSE;
				break;
			case 5:
				playCtrlType = PlayerAction.STOP;
				break;
			case 7:
				playCtrlType = PlayerAction.REWIND;
				parseSeekTime(m);
				break;
			case 8:
				playCtrlType = PlayerAction.FORWARD;
				parseSeekTime(m);
				break;
			case 9:
				playCtrlType = PlayerAction.DOWN;
				break;
			case 10:
				playCtrlType = PlayerAction.UP;
				break;
			// Walks groups 0 to n-1, so the whole match is checked too. Example 收藏列表: 收藏 gives
			// CATEGORY_FAV and the 列表 captured by the greedy (.*) gives MEAN_SHOW. mediaType is
			// only set when this is not the category segment.
			case 11:// 收藏/历史，打开/列表
				meanType = VoiceIntent.MEAN_OPEN;
				for (int j = 0; j < n; j++) {
					s = m.group(j);
					String str = String.format("test regex favhistoryPattern group[%d]=%s", j, s);
					if (TextUtils.isEmpty(s)) {
						continue;
					}
					if (s.contains("收藏")) {
						categoryType = FavoriteKind.CATEGORY_FAV;
						if (!isCategory)
							mediaType = TargetType.MEDIA_MOVIE_CHAL;
					} else if (s.contains("历史")) {
						categoryType = FavoriteKind.CATEGORY_HISTORY;
						if (!isCategory)
							mediaType = TargetType.MEDIA_MOVIE_CHAL;
					} else if (s.contains("列表") || s.contains("记录")) {
						meanType = VoiceIntent.MEAN_SHOW;
					}
				}
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Sums every duration chunk captured by the rewind/forward pattern. Example 快进1分钟30秒: 1分钟 adds
	 * 60000, 30秒 adds 30000, giving 90000. Groups that fail the anchored durationPattern, such as
	 * the verb or bare unit groups, are skipped.
	 */
	private void parseSeekTime(Matcher m) {
		int n = m.groupCount();
		long factor = 1;
		seekMs = 0;
		for (int j = 0; j < n; j++) {
			String s = m.group(j);
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			Matcher m1 = durationPattern.matcher(s);
			if (!m1.find()) {
				continue;
			}
			// Runs from group 2, the unit, down to group 0, so factor is set before the number in
			// group 1 is multiplied by it. Group 0, the whole chunk, matches neither digits nor an
			// exact unit, though a chunk ending in 小时 sets the same hour factor again.
			for (int k = m1.groupCount() - 1; k >= 0; k--) {
				s = m1.group(k);
				if (!TextUtils.isEmpty(s)) {
					if (digitsPattern.matcher(s).find()) {
						seekMs += Long.parseLong(s) * factor;
					} else if (s.equals("毫秒")) {
						factor = 1;
					} else if (s.equals("秒")) {
						factor = 1000;
					} else if (s.equals("分钟")) {
						factor = 60 * 1000;
					} else if (s.endsWith("小时")) {
						factor = 3600 * 1000;
					}
				}
			}
		}
		return;
	}

	/**
	 * Parses one segment; isFirst marks the category segment before a suffix split. The title
	 * parameter shadows the field, and only the final branch writes the field.
	 */
	private MeanParser parseData(String title, boolean isFirst) {
		if (checkPlayCtrl(title, isFirst)) {
			return this;
		}
		// isDiNum: the segment began with 第; isTaiPinDao: a media-word suffix was stripped;
		// hasTai/hasChannel record whether that suffix was 台 or 频道 so it can be put back on the
		// title.
		boolean isDiNum = false, isTaiPinDao = false, hasTai = false, hasChannel = false;
		Matcher m;
		String dataBK = title;
		for (int i = 0; i < titlePatternCount; i++) {
			if (TextUtils.isEmpty(dataBK))
				break;
			Pattern p = titlePatterns[i];
			m = p.matcher(dataBK);
			if (!m.find()) {
				continue;
			}
			int n, j;
			switch (i) {
			case 0:
				String str = String.format("test regex pattern2 dataBK=%s", dataBK);
				// Example 湖南卫视台: the lookahead keeps the suffix out, so group 0 is 湖南卫视 and group
				// 2 is 台. A 的 before the suffix stays in group 0, e.g. 好看的电影 leaves 好看的, and is
				// removed by the last title pattern.
				mediaType = dataBK.contains("电视剧") ? TargetType.MEDIA_SERIES : TargetType.MEDIA_MOVIE_CHAL;
				dataBK = m.group();
				// When the text is only the suffix, e.g. 电影, the match is empty and the full text
				// is kept.
				if (TextUtils.isEmpty(dataBK)) {
					dataBK = title;
				}
				str = String.format("test regex pattern2 group[0]=%s", dataBK);
				n = m.groupCount();
				for (j = 1; j <= n; j++) {
					String s = m.group(j);
					str = String.format("test regex pattern2 group[%d]=%s", j, s);
					if (TextUtils.isEmpty(s))
						continue;
					if (s.contains("台")) {
						hasTai = true;
					} else if (s.contains("频道")) {
						hasChannel = true;
					}
				}
				isTaiPinDao = true;
				break;
			// This pattern matches any string; the greedy (.*) leaves the last group empty, so the
			// loop keeps group 2, the text with leading 第 characters removed.
			case 1:
				isDiNum = dataBK.startsWith("第");
				n = m.groupCount();
				for (j = n - 1; j >= 0; j--) {
					String s = m.group(j);
					str = String.format("test regex pattern3 group[%d]=%s", j, s);
					if (!TextUtils.isEmpty(s)) {
						dataBK = s;
						break;
					}
				}
				break;
			// Only all-numeral text gets here. Runs of Arabic digits mixed with Chinese numerals
			// are first converted to Chinese so the whole string can go through
			// ChineseNumberEncoder.
			case 2:
				str = String.format("test regex pattern4 dataBK=%s", dataBK);
				Matcher m1 = digitsPattern.matcher(dataBK);
				if (!m1.find()) {// 存在非数字
					StringBuilder sb1 = new StringBuilder();
					StringBuilder sb2 = new StringBuilder();
					String s;
					int len = dataBK.length();
					for (j = 0; j < len; j++) {
						s = dataBK.substring(j, j + 1);
						m1 = digitsPattern.matcher(s);
						if (m1.find()) {// 是数字
							sb1.append(s);
						} else {// 非数字
							if (sb1.length() > 0) {// 先加入数字
								sb2.append(ChineseNumberConverter.toChinese(sb1.toString()));
								sb1.setLength(0);
							}
							sb2.append(s);// 非数字
						}
					}
					if (sb1.length() > 0) {// 先加入数字
						sb2.append(ChineseNumberConverter.toChinese(sb1.toString()));
						sb1.setLength(0);
					}
					dataBK = sb2.toString();
				}
				str = String.format("test regex pattern4 mid dataBK=%s", dataBK);
				long num = Long.MIN_VALUE;
				m1 = chineseNumberPattern.matcher(dataBK);
				if (m1.find()) {// 是大写汉字数字
					ChineseNumberEncoder en = new ChineseNumberEncoder();
					en.parse(dataBK);
					num = Long.parseLong(en.getResult());
				} else {
					m1 = digitsPattern.matcher(dataBK);
					if (m1.find()) {// 是数字
						num = Long.parseLong(dataBK);
					}
				}
				// A parsed number turns the segment into a numeric switch and empties dataBK,
				// which ends the loop and leaves an empty title or category.
				if (num != Long.MIN_VALUE) {
					itemIndex = num;
					meanType = VoiceIntent.MEAN_NUM_SWITCH;
					dataBK = "";
				}
				str = String.format("test regex pattern4 end dataBK=%s", dataBK);
				break;
			// A numeric prefix is only cut off when the segment had 第 or a media suffix. Example
			// 第5集: the previous step gave 5集, this keeps 5, and the next pass through pattern 2
			// sets itemIndex 5.
			case 3:
				str = String.format("test regex isDiNum=%b isTaiPinDao=%b", isDiNum, isTaiPinDao);
				if (isDiNum || isTaiPinDao) {
					n = m.groupCount();
					for (j = n - 1; j >= 0; j--) {
						String s = m.group(j);
						str = String.format("test regex pattern5 group[%d]=%s", j, s);
						if (!TextUtils.isEmpty(s)) {
							dataBK = s;
							break;
						}
					}
					// Set to 1 so the loop's increment re-enters pattern 2 on the trimmed number.
					i = 1;
				}
				break;
			case 4:
				dataBK = dataBK.replaceAll(p.pattern(), "");
				break;
			}
		}
		String data = dataBK;
		// An app-type prefix left after trimming takes over, and its result stands.
		if (checkAppType(data, isFirst)) {
			return this;
		}
		if (meanType == null) {
			meanType = VoiceIntent.MEAN_OPEN;
		}
		if (mediaType == null) {
			mediaType = TargetType.MEDIA_MOVIE_CHAL;
		}
		// The category segment only sets category; other segments overwrite title, so with several
		// segments the last one wins. The stripped 台 or 频道 is put back so channel names keep their
		// suffix.
		if (isFirst) {
			category = data;
		} else {
			if (!TextUtils.isEmpty(data)) {
				if (hasTai) {
					data += "台";
				} else if (hasChannel) {
					data += "频道";
				}
			}
			this.title = data;
		}
		return this;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(TAG).append(": mainAppType=").append(mainAppType);
		sb.append(" category=").append(category);
		sb.append(" title=").append(title);
		sb.append(" titleTextTypeName=").append(titleTextTypeName);
		sb.append(" itemIndex=").append(itemIndex);
		sb.append(" jumpAppName=").append(jumpAppName);
		sb.append(" jumpAppPck=").append(jumpAppPck);
		sb.append(" meanType=").append(meanType);
		sb.append(" mediaType=").append(mediaType);
		sb.append(" playCtrlType=").append(playCtrlType);
		sb.append(" categoryType=").append(categoryType);
		sb.append(" seekMs=").append(seekMs);
		sb.append(" timestamp=").append(timestamp);
		sb.append(" itemNum=").append(itemNum);
		sb.append(" pageNum=").append(pageNum);
		sb.append(" dbLimit=").append(dbLimit);
		sb.append(" queryDBCon=").append(queryDBCon);
		sb.append(" pageIndex=").append(pageIndex);
		sb.append(" srcText=").append(srcText);
		sb.append(" ");
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Entry point for one utterance; text must not be null because it goes straight into a
	 * Matcher. Example 动作分类的成龙: the split gives 动作 as category and 成龙 as title, meanType defaults
	 * to MEAN_OPEN, and categoryType becomes CATEGORY_OTH.
	 */
	public void parseText(String text) {
		String s;
		Matcher m;
		Pattern p;
		p = wantPrefixPattern;
		m = p.matcher(text);
		if (m.find()) {// 去掉"我想"/"我要"开头的部分
			text = text.replaceAll(p.pattern(), "");
		}
		p = actionTargetPattern;
		m = p.matcher(text);
		if (m.find()) {// 打开/有没有xxxx，便置位"打开"动作
			s = m.group();
			if (!TextUtils.isEmpty(s)) {
				text = s;
			}
			meanType = VoiceIntent.MEAN_OPEN;
		}
		p = watchPattern;
		m = p.matcher(text);
		if (m.find()) {// 看xxxx 只取 xxxx
			text = m.group();
		}
		String[] segs = null;// split by: 分类的/分类/类的/的
		for (int i = 0; i < categorySuffixPatternCount; i++) {
			p = categorySuffixPatterns[i];
			m = p.matcher(text);
			if (m.find()) {
				segs = p.split(text);
				break;
			}
		}
		// split drops trailing empty strings, so a separator at the very end leaves only the part
		// before it.
		int count = (segs == null) ? 0 : segs.length;
		if (count == 0) {
			parseData(text, false);
		} else {
			for (int i = 0; i < count; i++) {
				parseData(segs[i], i == 0);
			}
		}
		if (meanType != null && meanType.equals(VoiceIntent.MEAN_SHOW)) {
			if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(category)) {// 没有识别出分类，置位"打开"动作
				meanType = VoiceIntent.MEAN_OPEN;
			}
		}
		// A category without a favourites/history kind is marked CATEGORY_OTH, so categoryType is
		// non-null whenever category is set.
		if (!TextUtils.isEmpty(category) && categoryType == null) {
			categoryType = FavoriteKind.CATEGORY_OTH;
		}
		// Only a bare favourites or history request, with nothing named to open, reaches the inner
		// branch. Example 收藏: CATEGORY_FAV, itemIndex 0, and MEAN_OPEN becomes MEAN_NUM_SWITCH.
		if (categoryType != null) {
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(category)) {// 收藏/历史分类跳转
				itemIndex = 0;
				if (meanType == null || meanType.equals(VoiceIntent.MEAN_OPEN)) {// 置位"切换索引"动作
					meanType = VoiceIntent.MEAN_NUM_SWITCH;
				}
			}
		}
	}

	// 重置主要字段
	public MeanParser reset(MediaCategory mainAppType) {
		// Returns this so callers can chain reset(...).parseText(...). -1 marks seekMs, pageIndex
		// and itemIndex as unset; queryDBCon is not touched, so it keeps its value (null on a new
		// object).
		this.mainAppType = mainAppType;
		srcText = "";
		titleTextTypeName = timestamp = jumpAppPck = jumpAppName = title = category = "";
		meanType = null;
		mediaType = null;
		playCtrlType = null;
		categoryType = null;
		seekMs = -1;
		pageIndex = -1;
		itemIndex = -1;
		itemNum = pageNum = dbLimit = 0;
		return this;
	}
	
	
	/**
	 * Enums are written as their names, with null written as an empty string; the write order must
	 * match the read order in MeanParser(Parcel).
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mainAppType==null?"":mainAppType.name());
		dest.writeString(meanType==null?"":meanType.name());
		dest.writeString(categoryType==null?"":categoryType.name());
		dest.writeString(mediaType==null?"":mediaType.name());
		dest.writeString(playCtrlType==null?"":playCtrlType.name());
		dest.writeString(category);
		dest.writeString(title);
		dest.writeString(timestamp);
		dest.writeString(jumpAppName);
		dest.writeString(jumpAppPck);
		dest.writeString(queryDBCon);
		dest.writeString(titleTextTypeName);
		dest.writeString(srcText);
		dest.writeLong(itemIndex);
		dest.writeLong(seekMs);
		dest.writeInt(itemNum);
		dest.writeInt(pageNum);
		dest.writeInt(dbLimit);
		dest.writeInt(pageIndex);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; an empty enum name leaves the
	 * field null, and valueOf throws if a name is not a constant of that enum.
	 */
	protected MeanParser(Parcel in) {
		String name = in.readString();
		if(!TextUtils.isEmpty(name)) {
			mainAppType = MediaCategory.valueOf(name);
		}
		name = in.readString();
		if(!TextUtils.isEmpty(name)) {
			meanType = VoiceIntent.valueOf(name);
		}
		name = in.readString();
		if(!TextUtils.isEmpty(name)) {
			categoryType = FavoriteKind.valueOf(name);
		}
		name = in.readString();
		if(!TextUtils.isEmpty(name)) {
			mediaType = TargetType.valueOf(name);
		}
		name = in.readString();
		if(!TextUtils.isEmpty(name)) {
			playCtrlType = PlayerAction.valueOf(name);
		}
		category = in.readString();
		title = in.readString();
		timestamp = in.readString();
		jumpAppName = in.readString();
		jumpAppPck = in.readString();
		queryDBCon = in.readString();
		titleTextTypeName = in.readString();
		srcText = in.readString();
		itemIndex = in.readLong();
		seekMs = in.readLong();
		itemNum = in.readInt();
		pageNum = in.readInt();
		dbLimit = in.readInt();
		pageIndex = in.readInt();
	}

	/**
	 * Required by the Parcelable contract so the platform can rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Creator<MeanParser> CREATOR = new Creator<MeanParser>() {
		@Override
		public MeanParser createFromParcel(Parcel in) {
			return new MeanParser(in);
		}

		@Override
		public MeanParser[] newArray(int size) {
			return new MeanParser[size];
		}
	};

	/**
	 * Lets a caller replace the intent that parsing chose.
	 */
	public void setMeanType(VoiceIntent meanType) {
		this.meanType = meanType;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setQueryDBCon(String queryDBCon) {
		this.queryDBCon = queryDBCon;
	}

	public void setSrcText(String srcText) {
		this.srcText = srcText;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleTextTypeName(String titleTextTypeName) {
		this.titleTextTypeName = titleTextTypeName;
	}

	public String getCategory() {
		return category;
	}

	public FavoriteKind getCategoryType() {
		return categoryType;
	}

	public int describeContents() {
		return 0;
	}

	public int getDbLimit() {
		return dbLimit;
	}

	public long getItemIndex() {
		return itemIndex;
	}

	public int getItemNum() {
		return itemNum;
	}

	public String getJumpAppName() {
		return jumpAppName;
	}

	public String getJumpAppPck() {
		return jumpAppPck;
	}

	public MediaCategory getMainAppType() {
		return mainAppType;
	}

	public VoiceIntent getMeanType() {
		return meanType;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageNum() {
		return pageNum;
	}

	public PlayerAction getPlayCtrlType() {
		return playCtrlType;
	}

	public String getQueryDBCon() {
		return queryDBCon;
	}

	public long getSeekMs() {
		return seekMs;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleTextTypeName() {
		return titleTextTypeName;
	}

	public void setDbLimit(int dbLimit) {
		this.dbLimit = dbLimit;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public void setJumpAppName(String jumpPck) {
		this.jumpAppName = jumpPck;
	}

	public void setJumpAppPck(String jumpPck) {
		this.jumpAppPck = jumpPck;
	}
}
