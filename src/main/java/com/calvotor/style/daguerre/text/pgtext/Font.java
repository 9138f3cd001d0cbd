/*
 * Holds a font's names, preview URL, size, CRC and language, which can be read only through
 * getters.
 */
package com.calvotor.style.daguerre.text.pgtext;

public class Font {

  private String name;
  private String realName;
  private String previewUrl;
  private long size;
  private long crc;
  private String language;

  /**
   * Private, so only code inside Font can build instances; the arguments take language before crc.
   */
  private Font(String name, String realName, String previewUrl, long size, String language,
      long crc) {
    this.name = name;
    this.realName = realName;
    this.previewUrl = previewUrl;
    this.size = size;
    this.language = language;
    this.crc = crc;
  }

  public String getName() {
    return name;
  }

  public String getRealName() {
    return realName;
  }

  public String getPreviewUrl() {
    return previewUrl;
  }

  public long getSize() {
    return size;
  }

  public long getCrc() {
    return crc;
  }

  public String getLanguage() {
    return language;
  }
}
