/*
 * Checks how MeanParser, built for the LIVE category, turns one spoken Chinese phrase into an
 * intent. The phrases cover seeks with a duration, channel numbers written as digits or as
 * numerals, opening a title in another category, favourites and history lists, and category
 * phrases. Each case goes through the parse helper and then reads the parser's getters. One case
 * also round-trips a parser through a Parcel.
 */
package com.cherrytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.melmeria.datas.MeanParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.voice.FavoriteKind;
import app.voice.MediaCategory;
import app.voice.PlayerAction;
import app.voice.VoiceIntent;

/** Job 4: understanding a spoken command. */
@RunWith(RobolectricTestRunner.class)
public class MeanParserTest {

    /**
     * Makes a new parser for every phrase, so nothing from an earlier parse carries into the next.
     * LIVE is the category the expectations below assume, which is why a VOD keyword in a phrase
     * shows up as a jump target.
     */
    private static MeanParser parse(String text) {
        MeanParser parser = new MeanParser(MediaCategory.LIVE);
        parser.parseText(text);
        return parser;
    }

    @Test
    public void understandsTheKindsOfCommand() {
        MeanParser seek = parse("快进1小时");
        assertEquals(VoiceIntent.MEAN_PLAY_CTRL, seek.getMeanType());
        assertEquals(PlayerAction.FORWARD, seek.getPlayCtrlType());
        // One hour is expected as 3600 × 1000 = 3,600,000 milliseconds.
        assertEquals(3600 * 1000L, seek.getSeekMs());

        MeanParser digits = parse("12台");
        assertEquals(VoiceIntent.MEAN_NUM_SWITCH, digits.getMeanType());
        assertEquals(12, digits.getItemIndex());
        // The numeral spelling of twelve must give the same index as the digits 12.
        MeanParser numeral = parse("第十二台");
        assertEquals(VoiceIntent.MEAN_NUM_SWITCH, numeral.getMeanType());
        assertEquals(12, numeral.getItemIndex());
        // Zero is expected to be a real index here, not a missing one.
        assertEquals(0, parse("零台").getItemIndex());

        MeanParser open = parse("打开电影战狼");
        assertEquals(VoiceIntent.MEAN_OPEN, open.getMeanType());
        // The category keyword inside the phrase picks the jump target even though the parser was
        // built for LIVE. The words after the keyword become the title.
        assertEquals(MediaCategory.VOD.name(), open.getJumpAppName());
        assertEquals("战狼", open.getTitle());

        MeanParser favs = parse("收藏列表");
        assertEquals(FavoriteKind.CATEGORY_FAV, favs.getCategoryType());
        assertEquals(VoiceIntent.MEAN_SHOW, favs.getMeanType());
    }

    @Test
    public void appKeywordAloneJumpsAndPlaybackKeywordOpensTitle() {
        // An app keyword with nothing after it is expected to mean a jump to that app. A playback
        // keyword followed by a title stays an open intent that carries the title.
        MeanParser market = parse("应用市场");
        assertEquals(VoiceIntent.MEAN_JUMP_OTH_APP, market.getMeanType());
        assertEquals(MediaCategory.MARKET.name(), market.getJumpAppName());

        MeanParser playback = parse("回看新闻联播");
        assertEquals(MediaCategory.PLAYBACK.name(), playback.getJumpAppName());
        assertEquals("新闻联播", playback.getTitle());
        assertEquals(VoiceIntent.MEAN_OPEN, playback.getMeanType());
    }

    @Test
    public void aParcelKeepsThePage() {
        // Only the page index is checked after the round trip. setDataPosition(0) rewinds the
        // parcel so that CREATOR reads from the first written byte; without it, the read would
        // start after the written data.
        MeanParser paged = parse("战狼");
        paged.setPageIndex(2);
        Parcel parcel = Parcel.obtain();
        paged.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(2, MeanParser.CREATOR.createFromParcel(parcel).getPageIndex());
    }

    @Test
    public void categorySplitAndChannelSuffix() {
        // A category phrase is expected to give just the category name, with the CATEGORY_OTH
        // kind.
        MeanParser cat = parse("我想看动作分类的电影");
        assertEquals("动作", cat.getCategory());
        assertEquals(FavoriteKind.CATEGORY_OTH, cat.getCategoryType());

        MeanParser chal = parse("播放湖南台");
        assertEquals("湖南台", chal.getTitle());
        assertEquals(VoiceIntent.MEAN_OPEN, chal.getMeanType());

        // History on its own is expected as a number switch to index 0, not as a show intent like
        // the favourites list above.
        MeanParser history = parse("历史");
        assertEquals(FavoriteKind.CATEGORY_HISTORY, history.getCategoryType());
        assertEquals(VoiceIntent.MEAN_NUM_SWITCH, history.getMeanType());
        assertEquals(0, history.getItemIndex());
        assertTrue(parse("退出全屏").getPlayCtrlType() == PlayerAction.SCALE_SMALL);
    }
}
