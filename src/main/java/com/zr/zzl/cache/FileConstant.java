/*
 * Static codes and path segments for image and text files, plus a mutable global save path and
 * file type, where -1 means unset.
 */
package com.zr.zzl.cache;

public class FileConstant {
	
	public final static int File_Type_img=0;
	public final static int File_Type_txt=1;
	
	public final static String Path_Img="/img";
	public final static String Path_Txt="/txt";
	/**
	 * 存放文件路径
	 * */
	public static String savePath="";
	/**
	 * 文件类型
	 * */
	public static int fileType=-1;

}
