/*
 * Holds one record of text fields, pinyin forms, identifiers and descriptive strings, plus a few
 * numeric and boolean values, all reachable through plain getters and setters. The record travels
 * two ways. writeToParcel and the Parcel constructor flatten and rebuild it for Android Parcel
 * transport. TitleDataDao binds it to, and reads it from, the TITLE_DATA table column by column.
 * Equality and hashing depend only on srcText, so collections treat records with the same srcText
 * as duplicates whatever their other fields hold.
 */
package com.melmeria.db.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TitleData implements Parcelable {
  /**
   * Boxed so that a record not yet stored can carry null; TitleDataDao leaves a null key unbound
   * so the database assigns one, then writes the new row id back here.
   */
  private Long id;
  private String srcText;
  private String chsText;
  private String pinYin;
  private String pinYinNoSpace;
  private String letter;
  private String textType;
  private String  timestamp;
  private String showName;
  private String pid;
  private String cid;
  private String year;
  private String language;
  private String director;
  private String actor;
  private String area;
  private String img;
  private int pinYinNum;
  private int mid;
  private float secore;
  private boolean isCategory;

  /**
   * Rebuilds a record from a Parcel written by writeToParcel. Reads must follow the exact write
   * order, with timestamp and showName coming after img rather than in declaration order, or every
   * later field would receive another field's bytes.
   */
  protected TitleData(Parcel in) {
    // A leading byte of 0 marks a null id; any other value means a long follows, matching the flag
    // writeToParcel emits.
    if (in.readByte() == 0) {
      id = null;
    } else {
      id = in.readLong();
    }
    srcText = in.readString();
    chsText = in.readString();
    pinYin = in.readString();
    pinYinNoSpace = in.readString();
    letter = in.readString();
    textType = in.readString();
    pid = in.readString();
    cid = in.readString();
    year = in.readString();
    language = in.readString();
    director = in.readString();
    actor = in.readString();
    area = in.readString();
    img = in.readString();
    timestamp = in.readString();
    showName = in.readString();
    pinYinNum = in.readInt();
    mid = in.readInt();
    secore = in.readFloat();
    // The boolean travels as one byte, and any non-zero value reads as true.
    isCategory = in.readByte() != 0;
  }

  /**
   * Two items are equal only when both have a non-empty srcText and those texts match; any item
   * with an empty or null srcText is equal to nothing, not even itself. hashCode follows srcText,
   * so equal items hash alike.
   */
  @Override public boolean equals(Object obj) {
    if(obj instanceof  TitleData) {
      TitleData data = (TitleData)obj;
      if(data.isDataOK() && isDataOK()) {
        return srcText.equals(((TitleData) obj).getSrcText());
      }
    }
    return false;
  }

  /**
   * A null srcText and an empty srcText both hash to 0, though equals matches neither of them.
   */
  @Override public int hashCode() {
    return srcText == null ? 0 : srcText.hashCode();
  }

  /**
   * All-fields constructor called by TitleDataDao.readEntity. Its parameters follow the table's
   * column order, which places timestamp and showName after img rather than where those fields are
   * declared.
   */
  public TitleData(Long id, String srcText, String chsText, String pinYin, String pinYinNoSpace,
      String letter, String textType, String pid, String cid, String year, String language,
      String director, String actor, String area, String img, String timestamp, String showName,
      int pinYinNum, int mid, float secore, boolean isCategory) {
    this.id = id;
    this.srcText = srcText;
    this.chsText = chsText;
    this.pinYin = pinYin;
    this.pinYinNoSpace = pinYinNoSpace;
    this.letter = letter;
    this.textType = textType;
    this.pid = pid;
    this.cid = cid;
    this.year = year;
    this.language = language;
    this.director = director;
    this.actor = actor;
    this.area = area;
    this.img = img;
    this.timestamp = timestamp;
    this.showName = showName;
    this.pinYinNum = pinYinNum;
    this.mid = mid;
    this.secore = secore;
    this.isCategory = isCategory;
  }

  public TitleData() {

  }

  @Override public String toString() {
    return "[TitleData: srcText=" + srcText + " chsText=" + chsText + " pinYin=" + pinYin
        + " pinYinNoSpace=" + pinYinNoSpace + " letter=" + letter + " textType=" + textType
        + " pinYinNum=" + pinYinNum + " secore=" + secore + " pid=" + pid + " cid=" + cid
        + " year=" + year + " language=" + language + " director=" + director + " actor=" + actor
        + " area=" + area + " img=" + img + " isCategory=" + isCategory + " mid=" + mid
        +" timestamp=" + timestamp +" showName=" + showName + "]";
  }

  /**
   * Writes the id as a presence byte and then the long, followed by the remaining fields in the
   * exact order the Parcel constructor reads them; any change of order here needs the same change
   * there.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    if (id == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeLong(id);
    }
    dest.writeString(srcText);
    dest.writeString(chsText);
    dest.writeString(pinYin);
    dest.writeString(pinYinNoSpace);
    dest.writeString(letter);
    dest.writeString(textType);
    dest.writeString(pid);
    dest.writeString(cid);
    dest.writeString(year);
    dest.writeString(language);
    dest.writeString(director);
    dest.writeString(actor);
    dest.writeString(area);
    dest.writeString(img);
    dest.writeString(timestamp);
    dest.writeString(showName);
    dest.writeInt(pinYinNum);
    dest.writeInt(mid);
    dest.writeFloat(secore);
    dest.writeByte((byte) (isCategory ? 1 : 0));
  }

  /**
   * No file descriptors are written into the Parcel, so the content flags are 0.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Android looks up this static CREATOR to rebuild records from a Parcel; createFromParcel
   * delegates to the Parcel constructor, and newArray allocates an array of the requested size.
   */
  public static final Creator<TitleData> CREATOR = new Creator<TitleData>() {
    @Override public TitleData createFromParcel(Parcel in) {
      return new TitleData(in);
    }

    @Override public TitleData[] newArray(int size) {
      return new TitleData[size];
    }
  };

  public String getActor() {
    return actor;
  }

  public String getArea() {
    return area;
  }

  public String getChsText() {
    return chsText;
  }

  public String getCid() {
    return cid;
  }

  public String getDirector() {
    return director;
  }

  public Long getId() {
    return id;
  }

  public String getImg() {
    return img;
  }

  public boolean getIsCategory() {
    return isCategory;
  }

  public String getLanguage() {
    return language;
  }

  public String getLetter() {
    return letter;
  }

  public int getMid() {
    return mid;
  }

  public String getPid() {
    return pid;
  }

  public String getPinYin() {
    return pinYin;
  }

  public String getPinYinNoSpace() {
    return pinYinNoSpace;
  }

  public int getPinYinNum() {
    return pinYinNum;
  }

  public float getSecore() {
    return secore;
  }

  public String getShowName() {
    return showName;
  }

  public String getSrcText() {
    return srcText;
  }

  public String getTextType() {
    return textType;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getYear() {
    return year;
  }

  /**
   * A record counts as valid only when srcText is neither null nor empty; equals applies this
   * check to both sides before comparing.
   */
  public boolean isDataOK() {
    return !TextUtils.isEmpty(srcText);
  }

  public void setActor(String actor) {
    this.actor = actor;
  }

  public void setArea(String area) {
    this.area = area;
  }

  public void setChsText(String chsText) {
    this.chsText = chsText;
  }

  public void setCid(String cid) {
    this.cid = cid;
  }

  public void setDirector(String director) {
    this.director = director;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public void setIsCategory(boolean category) {
    isCategory = category;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setLetter(String letter) {
    this.letter = letter;
  }

  public void setMid(int mid) {
    this.mid = mid;
  }

  public void setPid(String pid) {
    this.pid = pid;
  }

  public void setPinYin(String pinYin) {
    this.pinYin = pinYin;
  }

  public void setPinYinNoSpace(String pinYinNoSpace) {
    this.pinYinNoSpace = pinYinNoSpace;
  }

  public void setPinYinNum(int pinYinNum) {
    this.pinYinNum = pinYinNum;
  }

  public void setSecore(float secore) {
    this.secore = secore;
  }

  public void setShowName(String showName) {
    this.showName = showName;
  }

  public void setSrcText(String srcText) {
    this.srcText = srcText;
  }

  public void setTextType(String textType) {
    this.textType = textType;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setYear(String year) {
    this.year = year;
  }
}
