/*
 * Builds printer command bytes and appends them to a caller-owned ArrayList<Byte>, which
 * convertFromListByteArrayTobyteArray can flatten into a byte[]. Text is laid out with an Android
 * StaticLayout, drawn onto a bitmap, and turned into raster data by StarBitmap. cutPaper and
 * generateOpenCashDrawerCommand place that raster data between the begin and end data of a
 * RasterDocument. The barcode, QR and logo helpers write fixed command headers followed by the
 * payload bytes. Every method only appends, so the order of calls sets the order of the output,
 * and the static printableArea supplies the default width.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.mobileFoodPOS.Object.RasterDocument;
import com.talrorel.mobileFoodPOS.Object.RasterDocument.RasPageEndMode;
import com.talrorel.mobileFoodPOS.Object.RasterDocument.RasSpeed;
import com.talrorel.mobileFoodPOS.Object.RasterDocument.RasTopMargin;
import com.talrorel.mobileFoodPOS.Object.StarBitmap;
import com.talrorel.mobileFoodPOS.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StarPrinterUtility {

	/**
	 * Width passed to StaticLayout and StarBitmap in createRasterCommand, and the logo width in
	 * generateStartMobileLogoImageCommand unless the model is "SM-T40"; it is a mutable static, so
	 * changing it affects every later call.
	 */
	private static int printableArea = 576;

	/**
	 * Renders text to a bitmap and returns StarBitmap raster data. The paint size is doubled, so
	 * textSize 13 gives a 26-pixel font. Lines wrap at printableArea, and the bitmap is the layout
	 * width plus 10 by the layout height, which is 586 wide with the default 576. styleType is a
	 * Typeface style constant such as Typeface.NORMAL.
	 */
	@SuppressWarnings("deprecation")
	public static byte[] createRasterCommand(String text, int textSize,
			int styleType) {

		StarBitmap starbitmap;
		StaticLayout sl;
		Bitmap bitmap;

		Paint textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);

		Typeface typeface;

		// If creating the serif face throws, the default family is used with the same style.
		try {
			typeface = Typeface.create(Typeface.SERIF, styleType);
		} catch (Exception e) {
			typeface = Typeface.create(Typeface.DEFAULT, styleType);
		}

		textPaint.setTypeface(typeface);

		textPaint.setTextSize(textSize * 2);

		textPaint.setLinearText(true);

		// StaticLayout needs a TextPaint; building it from textPaint carries over the color,
		// typeface, size and anti-aliasing set above.
		TextPaint textPaint2 = new TextPaint(textPaint);

		textPaint2.setLinearText(true);

		// Spacing multiplier 1 and extra spacing 0 keep the natural line height, and false leaves
		// out the extra top and bottom padding, so the bitmap height is just the text lines.
		sl = new StaticLayout(text, textPaint2, printableArea,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		int bitmapHeight = sl.getHeight();

		// Create a bitmap based on the layout.
		bitmap = Bitmap.createBitmap(sl.getWidth() + 10, bitmapHeight,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// The whole bitmap is filled white before drawing, so the margins and the extra 10 columns
		// come out white rather than keeping the new bitmap's initial pixels.
		canvas.drawColor(Color.WHITE);
		canvas.translate(0, 0);
		sl.draw(canvas);

		starbitmap = new StarBitmap(bitmap, false, printableArea);

		byte[] command = starbitmap.getImageRasterDataForPrinting(true);

		return command;
	}

	/**
	 * Appends the single byte 0x07 only when paymentType, trimmed and compared ignoring case,
	 * equals "Cash", so " cash " also matches; myPreferences is not read. A null paymentType
	 * throws NullPointerException.
	 */
	public static void OpenCashDrawerCommand(ArrayList<Byte> commands,
			MyPreferences myPreferences, String paymentType) {

		if (paymentType.trim().equalsIgnoreCase("Cash")) {

			Byte[] header2 = { (byte) 0x07 };
			commands.addAll(Arrays.asList(header2));

		}

	}

	/**
	 * Appends, in order: the RasterDocument begin data, a rendered "-" line followed by two line
	 * breaks at text size 13, the end data, and, for a "Cash" payment, the same 0x07 byte as
	 * OpenCashDrawerCommand. The document is set to feed and full cut at both page end and job
	 * end, with a zero left margin and a zero page length.
	 */
	public static void generateOpenCashDrawerCommand(
			ArrayList<Byte> commands, MyPreferences myPreferences,
			String paymentType) {

		String text = "-\r\n\r\n";

		RasSpeed printSpeed = RasSpeed.Medium;
		RasPageEndMode feed_mode_when_page_end = RasPageEndMode.FeedAndFullCut;
		RasPageEndMode feed_mode_when_job_end = RasPageEndMode.FeedAndFullCut;
		RasTopMargin top_margin = RasTopMargin.Standard;
		int left_margin = 0;
		int page_length = 0;

		RasterDocument doc = new RasterDocument(printSpeed,
				feed_mode_when_page_end, feed_mode_when_job_end, top_margin,
				left_margin, page_length, 0);

		byte[] beginCommand = doc.BeginDocumentCommandData();
		Byte[] cmdoarry8 = new Byte[beginCommand.length];
		CopyArray(beginCommand, cmdoarry8);
		commands.addAll(Arrays.asList(cmdoarry8));

		byte[] rasterCommand = createRasterCommand(text, 13, Typeface.NORMAL);
		Byte[] cmdoarry3 = new Byte[rasterCommand.length];
		CopyArray(rasterCommand, cmdoarry3);
		commands.addAll(Arrays.asList(cmdoarry3));

		byte[] endCommand = doc.EndDocumentCommandData();
		Byte[] cmdoarry7 = new Byte[endCommand.length];
		CopyArray(endCommand, cmdoarry7);
		commands.addAll(Arrays.asList(cmdoarry7));

		if (paymentType.trim().equalsIgnoreCase("Cash")) {

			Byte[] header2 = { (byte) 0x07 };
			commands.addAll(Arrays.asList(header2));

		}

	}

	/**
	 * Same begin, raster and end sequence as generateOpenCashDrawerCommand, but without the
	 * payment check. The feed-and-full-cut end modes set here are what finish the output.
	 */
	public static void cutPaper(ArrayList<Byte> commands,
			MyPreferences myPreferences) {

		String text = "-\r\n\r\n";

		RasSpeed printSpeed = RasSpeed.Medium;
		RasPageEndMode feed_mode_when_page_end = RasPageEndMode.FeedAndFullCut;
		RasPageEndMode feed_mode_when_job_end = RasPageEndMode.FeedAndFullCut;
		RasTopMargin top_margin = RasTopMargin.Standard;
		int left_margin = 0;
		int page_length = 0;

		RasterDocument doc = new RasterDocument(printSpeed,
				feed_mode_when_page_end, feed_mode_when_job_end, top_margin,
				left_margin, page_length, 0);

		byte[] beginCommand = doc.BeginDocumentCommandData();
		Byte[] cmdoarry8 = new Byte[beginCommand.length];
		CopyArray(beginCommand, cmdoarry8);
		commands.addAll(Arrays.asList(cmdoarry8));

		byte[] rasterCommand = createRasterCommand(text, 13, Typeface.NORMAL);
		Byte[] cmdoarry3 = new Byte[rasterCommand.length];
		CopyArray(rasterCommand, cmdoarry3);
		commands.addAll(Arrays.asList(cmdoarry3));

		byte[] endCommand = doc.EndDocumentCommandData();
		Byte[] cmdoarry7 = new Byte[endCommand.length];
		CopyArray(endCommand, cmdoarry7);
		commands.addAll(Arrays.asList(cmdoarry7));

	}

	public enum Alignment {
		Left, Center, Right
	}

	public enum CutType {
		FULL_CUT, PARTIAL_CUT, FULL_CUT_FEED, PARTIAL_CUT_FEED
	}

	/**
	 * Copies and boxes each byte, looping over the destination length. A destination longer than
	 * the source throws ArrayIndexOutOfBoundsException, and a shorter one copies only a prefix;
	 * the callers here size it from source.length.
	 */
	public static void CopyArray(byte[] source, Byte[] destination) {
		for (int i = 0; i < destination.length; i++) {
			destination[i] = source[i];
		}

	}

	/**
	 * Unboxes each element in list order. A null element throws NullPointerException, and an empty
	 * list gives an empty array.
	 */
	public static byte[] convertFromListByteArrayTobyteArray(
			List<Byte> ByteArray) {
		byte[] byteArray = new byte[ByteArray.size()];
		for (int index = 0; index < byteArray.length; index++) {
			Byte byteChar = ByteArray.get(index);
			byteArray[index] = byteChar;
		}
		return byteArray;
	}

	/**
	 * Emits five command groups in a fixed order: start, model, level, data and print. The data
	 * length follows as two bytes, low then high, so a 300-byte payload writes 44 then 1. getBytes
	 * uses the platform default charset, so non-ASCII text can produce more bytes than characters.
	 */
	public static void generateQRCodeCommand(ArrayList<Byte> commands, String pData) {


		//START_QRCODE
		Byte[] senddata1=new Byte[6];
		senddata1[0]=0x1b;
		senddata1[1]=0x1d;
		senddata1[2]=0x79;
		senddata1[3]=0x53;
		senddata1[4]=0x30;
		senddata1[5]=0;
		senddata1[5]=1;//QRCode
		AddRange(commands, senddata1);

		//Model 2
		Byte[] senddata2=new Byte[6];
		senddata2[0]=0x1b;
		senddata2[1]=0x1d;
		senddata2[2]=0x79;
		senddata2[3]=0x53;
		senddata2[4]=0x31;
		senddata2[5]=0;
		senddata2[5]=0;
		AddRange(commands, senddata2);

		//qr code level
		Byte[] senddata3=new Byte[]{
				0x1b,0x1d,0x79,0x53,0x32,0x05
		};
		AddRange(commands, senddata3);

		//qr code data
		byte[] bpData = pData.getBytes();
		Byte[] senddata4= new Byte[]{0x1b, 0x1d, 0x79, 0x44, (byte)0x31,0x00};
		AddRange(commands, senddata4);
		commands.add((byte) (bpData.length % 256));
		commands.add((byte) (bpData.length / 256));



		// Each primitive byte is autoboxed as it is added to the list.
		for (int i = 0; i < bpData.length; i++) {
			Byte data = bpData[i];
			commands.add(data);
		}

		//qr code print
		Byte[] sendData5= new Byte[]{ 0x1b, 0x1d, 0x79, 0x50};
		AddRange(commands, sendData5);

	}

	/**
	 * Appends the array in index order; the parameter named ArrayList is only the target list.
	 */
	static public void AddRange(ArrayList<Byte> ArrayList, Byte[] AddedByte) {
		for (int i = 0; i < AddedByte.length; i++) {
			ArrayList.add(AddedByte[i]);
		}
	}
	/**
	 * Builds a single array of the code's byte length plus 7: six header bytes, the code bytes
	 * from index 6, and 0x1e as the last byte. For "123" that is 10 bytes, with the digits at
	 * indexes 6 to 8.
	 */
	public static void generateBarCodeCommand(ArrayList<Byte> commands, String code) {

		byte[] barCodevar = code.getBytes();

		Byte[] senddata2 = new Byte[code.getBytes().length + 6 + 1];

		senddata2[0] = 0x1b;
		senddata2[1] = 0x62;
		senddata2[2] = 0x36;//bar code symbology
		senddata2[3] = 0x32;
		senddata2[4] = 0x33;
		senddata2[5] = 0x50;

		for (int i = 0; i < barCodevar.length; i++) {
			senddata2[i+6] = barCodevar[i];
		}
		senddata2[senddata2.length - 1] = 0x1e;

		AddRange(commands, senddata2);

	}

	/**
	 * Writes three three-byte setting commands, then the barcode command (a four-byte header
	 * ending in a one-byte length, the data, then 0x1e), and finally a 0x0a line feed. For "123"
	 * the barcode array is 8 bytes, with the digits at indexes 4 to 6. The length is cast to byte,
	 * so a 300-byte code stores 44.
	 */
	public static void starMobileGenerateBarCodeCommand(ArrayList<Byte> commands, String code) {


		byte[] barCodevar = code.getBytes();

		Byte[] senddata0 = new Byte[3];
		senddata0[0] = 0x1d;
		senddata0[1] = 0x68;
		senddata0[2] = 0x50;

		AddRange(commands, senddata0);

		Byte[] senddata1 = new Byte[3];
		senddata1[0] = 0x1d;
		senddata1[1] = 0x77;
		senddata1[2] = 3;
		AddRange(commands, senddata1);

		AddRange(commands, new Byte[]{(byte) 29, (byte) 72, (byte) 1});

		Byte[] senddata2 = new Byte[code.getBytes().length + 4 + 1];
		senddata2[0] = 0x1d;
		senddata2[1] = 0x6b;
		senddata2[2] = 0x49;//bar code symbology
		senddata2[3] = (byte) (barCodevar.length);

		for (int i = 0; i < barCodevar.length; i++) {
			senddata2[i + 4] = barCodevar[i];
		}
		senddata2[senddata2.length - 1] = 0x1e;

		AddRange(commands, senddata2);

		senddata2 = new Byte[1];
		senddata2[0] = 0x0a;
		AddRange(commands, senddata2);

	}

	/**
	 * Sends a three-byte setting command, then a seven-byte header whose last two bytes hold the
	 * data length, low then high, followed by the data. A 5-byte code gives a 12-byte array. Four
	 * bytes of value 10 (line feeds) follow.
	 */
	public static void starMobileGenerateQRCodeCommand(ArrayList<Byte> commands,
			String code) {
		Byte[] senddata1 = new Byte[3];
		senddata1[0] = 0x1d;
		senddata1[1] = 0x5a;
		senddata1[2] = 0x02;
		AddRange(commands, senddata1);

		byte[] barCodevar = code.getBytes();
		Byte[] senddata2 = new Byte[code.getBytes().length + 7];

		senddata2[0] = 0x1b;
		senddata2[1] = 0x5a;
		senddata2[2] = 0x00;
		senddata2[3] = 0x4c;
		senddata2[4] = 0x06;
		senddata2[5] = (byte) (barCodevar.length % 256);
		senddata2[6] = (byte) (barCodevar.length / 256);

		for (int i = 0; i < barCodevar.length; i++) {
			senddata2[i + 7] = barCodevar[i];
		}

		AddRange(commands, senddata2);

		commands.add(Byte.valueOf((byte) 10));
		commands.add(Byte.valueOf((byte) 10));
		commands.add(Byte.valueOf((byte) 10));
		commands.add(Byte.valueOf((byte) 10));
	}

	/**
	 * Decodes the s2kmobile_logo drawable and places its raster data between RasterDocument begin
	 * and end data. This document has no feed or cut at page end or job end, and a page length of
	 * 10. The StarBitmap width here is 384, not printableArea.
	 */
	public static void generateStarPOSLogoImageCommand(ArrayList<Byte> commands,
			Context context) {

		byte[] command = null;

		RasterDocument doc = new RasterDocument(RasSpeed.Medium,
				RasPageEndMode.None, RasPageEndMode.None, RasTopMargin.Standard,
				0, 10, 0);

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.s2kmobile_logo);

		boolean rotateLogoImage = false;
		StarBitmap starbitmap = new StarBitmap(bitmap, rotateLogoImage, 384);

		byte[] beginCommand = doc.BeginDocumentCommandData();
		Byte[] cmdoarry0 = new Byte[beginCommand.length];
		CopyArray(beginCommand, cmdoarry0);
		commands.addAll(Arrays.asList(cmdoarry0));

		command = starbitmap.getImageRasterDataForPrinting(true);
		Byte[] cmdoarry2 = new Byte[command.length];
		CopyArray(command, cmdoarry2);
		commands.addAll(Arrays.asList(cmdoarry2));

		byte[] endCommand = doc.EndDocumentCommandData();
		Byte[] cmdoarry1 = new Byte[endCommand.length];
		CopyArray(endCommand, cmdoarry1);
		commands.addAll(Arrays.asList(cmdoarry1));

	}

	/**
	 * Uses ESC/POS image data instead of a raster document. The width is 832 when model equals
	 * "SM-T40" ignoring case, and printableArea otherwise. A StarIOPortException is caught with no
	 * action, so in that case nothing is appended and the caller is not told; a null model throws
	 * NullPointerException.
	 */
	public static void generateStartMobileLogoImageCommand(
			ArrayList<Byte> commands, Context context, int resource,
			String model) {

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resource);

		int printableWidth = printableArea;

		if (model.equalsIgnoreCase("SM-T40")) {
			printableWidth = 832;
		}

		StarBitmap starbitmap = new StarBitmap(bitmap, false, printableWidth);

		byte[] command;
		try {
			command = starbitmap.getImageEscPosDataForPrinting(true, false);
			Byte[] cmdoarry2 = new Byte[command.length];
			CopyArray(command, cmdoarry2);
			commands.addAll(Arrays.asList(cmdoarry2));

		} catch (StarIOPortException e) {
		}

	}

	public static enum Model {
		Model1, Model2
	}

	public static enum CorrectionLevelOption {
		Low, Middle, Q, High
	}


	public static enum NarrowWideV2 {
		 _2_5, _4_10, _6_15,_2_4,_4_8,_6_12,_2_6,_3_9,_4_12
	}

	public static enum Min_Mod_Size {
		 _2_dots,_3_dots, _4_dots
	}

    public static int WIDTH_SM_T30 = 48;
	
	public static enum BarCodeOption {
		 No_Added_Characters_With_Line_Feed, Adds_Characters_With_Line_Feed,No_Added_Characters_Without_Line_Feed,Adds_Characters_Without_Line_Feed
	}


	public static enum Limit{
		USE_LIMITS, USE_FIXED
	}
	
	public static enum NarrowWide {
		 _2_6, _3_9, _4_12, _2_5,_3_8, _4_10,  _2_4,_3_6,_4_8
	}
}
