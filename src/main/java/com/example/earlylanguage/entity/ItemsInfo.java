/*
 * Describes one display item: a text, image and character URLs with an integer image type, and an
 * audio URL with an integer audio type. Besides plain accessors, toMap copies the fields into a
 * new HashMap keyed by the capitalized field names, for callers that need a generic key-value
 * form.
 */
package com.example.earlylanguage.entity;

import java.util.HashMap;
import java.util.Map;

public class ItemsInfo {

	/**
	 * 文字
	 */

	private String Text; 

	/**
	 * 图片类型
	 */
	private int ImageType;

	/**
	 * 图片地址
	 */
	private String ImageUrl;

	private String CharacterUrl;
	
	/**
	 * 音频类型
	 */
	private int AudioType;
	
	/**
	 * 音频地址
	 */
	private String AudioUrl;
	
	
	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public int getImageType() {
		return ImageType;
	}

	public void setImageType(int imageType) {
		ImageType = imageType;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getCharacterUrl() {
		return CharacterUrl;
	}

	public void setCharacterUrl(String characterUrl) {
		CharacterUrl = characterUrl;
	}

	public int getAudioType() {
		return AudioType;
	}

	public void setAudioType(int audioType) {
		AudioType = audioType;
	}

	public String getAudioUrl() {
		return AudioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}

	/**
	 * 转成map对象，AudioUrl始终为null
	 * @return Map对象 
	 */
	public Map toMap() {
		  // The int types are boxed to Integer in the map. Because the return type is a raw Map,
		  // callers cast values, for example (Integer) map.get("ImageType").
		  Map<String,Object> itinfo = new HashMap<String,Object>();
		  itinfo.put("Text",Text);
		  itinfo.put("ImageType",ImageType);
		  itinfo.put("ImageUrl",ImageUrl);
		  itinfo.put("CharacterUrl",CharacterUrl);
		  itinfo.put("AudioType",AudioType);
		  itinfo.put("AudioUrl",null);
		  return itinfo;
	}
	
}
