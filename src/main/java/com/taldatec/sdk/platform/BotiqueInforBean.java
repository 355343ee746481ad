/*
 * Holds one game entry of the user center's boutique list as plain strings, each field set and
 * read through its accessor, with no checks or conversion.
 */
package com.taldatec.sdk.platform;

/**
 * 精品游戏（用户中心游戏列表中的一项）
 */
public class BotiqueInforBean {

	/**
	 * 游戏名称
	 */
	private String gameName;
	/**
	 * 游戏图标地址
	 */
	private String gamePic;
	/**
	 * 当前版本
	 */
	private String gameVersion;
	/**
	 * 游戏大小
	 */
	private String gameSize;
	/**
	 * 开发商
	 */
	private String gameCompany;
	/**
	 * 游戏介绍
	 */
	private String gameDesc;
	/**
	 * 发布日期
	 */
	private String releaseDate;
	/**
	 * 下载地址
	 */
	private String downUrl;
	/**
	 * 下载按钮上的文字
	 */
	private String buttontext;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGamePic() {
		return gamePic;
	}

	public void setGamePic(String gamePic) {
		this.gamePic = gamePic;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	/**
	 * Kept as display text and never parsed.
	 */
	public String getGameSize() {
		return gameSize;
	}

	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}

	public String getGameCompany() {
		return gameCompany;
	}

	public void setGameCompany(String gameCompany) {
		this.gameCompany = gameCompany;
	}

	public String getGameDesc() {
		return gameDesc;
	}

	public void setGameDesc(String gameDesc) {
		this.gameDesc = gameDesc;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	/**
	 * A download dialog guesses its file name from this address with URLUtil.guessFileName.
	 */
	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void setButtontext(String buttontext) {
		this.buttontext = buttontext;
	}
}
