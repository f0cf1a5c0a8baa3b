package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.mobileFoodPOS.Object.CompanyInfo;
import com.talrorel.mobileFoodPOS.Object.Deposit;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.Object.StarBitmap;
import com.talrorel.mobileFoodPOS.R;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class StarMobileOrderReceipt {

	private Context context;
	private OrderHeader orderHeader;
	private ArrayList<OrderDetail> orderDetailList;
	private DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	private DecimalFormat qtyFormat, priceFormat;
	private double depositAmount;
	private String heading = "";
	private String modelName = "";
	private String dividerString = "";
	private String appType = "";
	private final int WIDTH_SM_T30 = StarPrinterUtility.WIDTH_SM_T30;
	private MyPreferences myPreferences;
	private OrderHeaderDb orderHeaderDb;
	private DepositDb depositDb;
	private OrderDetailDb orderDetailDb;
	private ArrayList<Deposit> depositList;
	private boolean useLogo;

	public StarMobileOrderReceipt(Context c) {
		context = c;
		myPreferences = new MyPreferences(c);
		priceFormat = myPreferences.getPriceFormat();
		qtyFormat = myPreferences.getQtyFormat();
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		modelName = myPreferences.getMobilePrinterModelName();
		appType = context.getResources().getString(R.string.appType);
		useLogo = context.getResources().getBoolean(R.bool.useLogo);

		if (modelName.trim().startsWith("SM-T30"))
			dividerString = "------------------------------------------------\r\n";
		else if (modelName.trim().startsWith("SM-T40"))
			dividerString = "---------------------------------------------------------------------\r\n";



	}

	public ArrayList<Byte> generatePrintCommand(String strCartId, String strType, String strClerkId, String strTerminalId, boolean rePrintReceipt) {

		ArrayList<Byte> commands = new ArrayList<Byte>();



		orderHeaderDb = new OrderHeaderDb(context);
		depositDb = new DepositDb(context);
		orderDetailDb = new OrderDetailDb(context);

		
		orderHeaderDb.open();
		orderHeader = orderHeaderDb.getOrderHeaderInfo(strCartId, strType, strClerkId, strTerminalId, myPreferences.getUserId().trim());
		orderHeaderDb.close();
		orderDetailDb.open();
		orderDetailList = orderDetailDb.getOrderDetailsWithCartId(strCartId, strType, strClerkId, strTerminalId);
		orderDetailDb.close();

		depositDb.open();
		depositList = depositDb.getDepositList(strCartId, strType, strClerkId, strTerminalId);
		depositAmount = depositDb.getPaidAmount(strCartId, strType, strClerkId, strTerminalId);
		depositDb.close();

		if (modelName.trim().startsWith("SM-T30")) {
			if(useLogo)
				StarPrinterUtility.generateStartMobileLogoImageCommand(commands, context, R.drawable.s2kmobile_logo, modelName);
			generateCompanyInfoCommand(commands);
			generateOrderHeaderCommand(commands);
			if (!rePrintReceipt)
				generateOrderDetailCommand(commands);
			generateOrderSummaryCommand(commands);
		} else if (modelName.trim().startsWith("SM-T40")) {

			if(useLogo)
				StarPrinterUtility.generateStartMobileLogoImageCommand(commands, context, R.drawable.s2kmobile_logo, modelName);
			generateCompanyInfoCommandSM400(commands);
			generateOrderHeaderCommandSM400(commands);
			if (!rePrintReceipt)
				generateOrderDetailCommandSM400(commands);
			generateOrderSummaryCommandSM400(commands);
		}

		return commands;
	}


	private void generateCompanyInfoCommandSM400(ArrayList<Byte> commands) {
		// The SM-T300 block fits: its lines are centred and dividerString follows the model.
		generateCompanyInfoCommand(commands);
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> commands) {

		CompanyInfo companyInfo = myPreferences.getCompanyInfo();

		if (companyInfo.getAddress3().trim().equals(""))
			companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
		else
			companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());

		Byte[] temp = new Byte[3];

		// Add features
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x01;
		commands.addAll(Arrays.asList(temp));
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x01;
		commands.addAll(Arrays.asList(temp));

		// print company info
		byte[] tb = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));

		tb = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));

		tb = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));
		
		tb = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));

		tb = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));

		temp = new Byte[3];
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		tb = dividerString.getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));
		
	}

	private void generateOrderHeaderCommandSM400(ArrayList<Byte> commands) {

		Byte[] temp = new Byte[3];

		// Add features
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		String tText = "";
		String orderType = orderHeader.getOrderType().equals("S") ? "**Charge Sale**" : "";
		String account = orderHeader.getCustomer();
		String accountInfo = "Account Number: "+ (!orderHeader.getShipto().trim().equals("") ? (account + " - "+orderHeader.getShipto().trim()) : account).trim();
		String printText = getPrintText(dividerString.length() / 2, orderType, "", " ") +
				getPrintText(dividerString.length() / 2, accountInfo, "", " ");
		byte[] tb = (printText + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);

		// first line in bold
		commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
		commands.addAll(Arrays.asList(temp));
		commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));

		tText = "Order Date: " + S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(), "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy");
		String shipToName =  orderHeader.getShiptoName().trim();
		printText = getPrintText(dividerString.length() / 2, tText, "", " ") +
				getPrintText(dividerString.length() / 2, shipToName, "", " ");

		tb = (printText + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));

		// The left column shows the invoice number only when it isn't 0
		if (!orderHeader.getInvoiceNumber().trim().equals("0")) {
			tText = "Invoice Number: " + orderHeader.getInvoiceNumber();
		} else {
			tText = "";
		}
		shipToName =  orderHeader.getShiptoAddress1().trim();
		printText = getPrintText(dividerString.length() / 2, tText, "", " ") +
				getPrintText(dividerString.length() / 2, shipToName, "", " ");

		tb = (printText + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));



		if(!orderHeader.getS2kOrderNo().trim().isEmpty())
			tText = "Order Number: " + orderHeader.getS2kOrderNo();
		else
			tText = "";
		if(!orderHeader.getShiptoAddress2().trim().isEmpty())
			shipToName =  orderHeader.getShiptoAddress2().trim();
		else
			shipToName =  orderHeader.getShiptoAddress3().trim();
		printText = getPrintText(dividerString.length() / 2, tText, "", " ") +
				getPrintText(dividerString.length() / 2, shipToName, "", " ");

		tb = (printText + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));

		 tText = appType.equals("RouteSales") ? "Sales Rep: " + myPreferences.getPrimaryRep().trim() :  "PO Number: " + orderHeader.getPoNumber().trim();
		String shipToCity= orderHeader.getShiptoCity() + ", "+ orderHeader.getShiptoState()+" "+ orderHeader.getShiptoZip() +" "+orderHeader.getShiptoCountry();
		printText= getPrintText(dividerString.length() / 2, tText, "", " ") +
				getPrintText(dividerString.length() / 2, shipToCity, "", " ");
		tb = (printText + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));



		tText = appType.equals("RouteSales") ?" Sales Rep Name: " +myPreferences.getName().trim() :  "";
		printText= getPrintText(dividerString.length() / 2, tText, "", " ") +
				getPrintText(dividerString.length() / 2, "", "", " ");
		tb = (printText + "\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));
	}

	private void generateOrderHeaderCommand(ArrayList<Byte> commands) {
		Byte[] temp = new Byte[3];

		// Add features
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x01;
		commands.addAll(Arrays.asList(temp));

		if (!orderHeader.getS2kOrderNo().trim().equals("")) {

			String orderInfo = "Order Number: " + orderHeader.getS2kOrderNo().trim();
			String dateInfo = S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(), "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy");
			String printText = getPrintText(dividerString.trim().length(), orderInfo, dateInfo, " ");

			byte[] tb = (printText + "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
		}
		else {

			String dateInfo = S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(), "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy");
			String printText = getPrintText(dividerString.trim().length(), "", dateInfo, " ");

			byte[] tb = (printText + "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
		}

		// Don't print invoice number if = 0
		String tText = "";
		if (!orderHeader.getInvoiceNumber().trim().equals("0")) {
			tText = "Invoice Number: " + orderHeader.getInvoiceNumber().trim() + "\r";

			byte[] tb = tText.getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
		}

		temp = new Byte[3];
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x01;
		commands.addAll(Arrays.asList(temp));

		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		String account = orderHeader.getCustomer();
		if (!orderHeader.getShipto().trim().equals(""))
			account = account + " - " + orderHeader.getShipto().trim();
		String tb = "\nAccount Number: " + account.trim() + "\r\n";
		temp = new Byte[tb.getBytes().length];
		StarPrinterUtility.CopyArray(tb.getBytes(), temp);
		commands.addAll(Arrays.asList(temp));
		temp = new Byte[3];
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		tb = orderHeader.getShiptoName().trim() + "\r\n";
		temp = new Byte[tb.getBytes().length];
		StarPrinterUtility.CopyArray(tb.getBytes(), temp);
		commands.addAll(Arrays.asList(temp));

		tb = orderHeader.getShiptoAddress1().trim() + "\r\n";
		temp = new Byte[tb.getBytes().length];
		StarPrinterUtility.CopyArray(tb.getBytes(), temp);
		commands.addAll(Arrays.asList(temp));

		if (!orderHeader.getShiptoAddress2().trim().equals("")) {
			tb = orderHeader.getShiptoAddress2().trim() + "\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));
		}

		if (!orderHeader.getShiptoAddress3().trim().equals("")) {
			tb = orderHeader.getShiptoAddress3().trim() + "\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));
		}
		tb = orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState() + " " + orderHeader.getShiptoZip() + " "
				+ orderHeader.getShiptoCountry() + "\r\n";
		temp = new Byte[tb.getBytes().length];
		StarPrinterUtility.CopyArray(tb.getBytes(), temp);
		commands.addAll(Arrays.asList(temp));

		if (!orderHeader.getPoNumber().trim().equals("")) {
			tb = "\nPO Number: " + orderHeader.getPoNumber().trim() + "\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));
		}

	}

	private void generateOrderDetailCommand(ArrayList<Byte> commands) {
		Byte[] temp = new Byte[3];

		// Add features
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x01;
		commands.addAll(Arrays.asList(temp));
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		// split the lines into returned and sold items
		ArrayList<OrderDetail> returnList = new ArrayList<OrderDetail>();
		ArrayList<OrderDetail> saleList = new ArrayList<OrderDetail>();
		for (OrderDetail detail : orderDetailList) {
			if (detail.getAllowReturn().trim().equalsIgnoreCase("Y"))
				returnList.add(detail);
			else
				saleList.add(detail);
		}

		byte[] tb;
		if (returnList.size() > 0) {
			if (myPreferences.isHidePricing())
				heading = "\u001b-\u0001Products Returned              \t         Quantity\u001b-\0";
			else
				heading = "\u001b-\u0001Products Returned              \t       Ext. Price\u001b-\0";
			tb = ("\n" + heading + "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));

			double creditTotal = 0.0;
			for (OrderDetail detail : returnList) {
				commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
				if (!myPreferences.isHidePricing())
					tb = (detail.getItemNumber().trim() + "\r\n").getBytes();
				else
					tb = (getPrintText(dividerString.trim().length(), detail.getItemNumber().trim(),
							qtyFormat.format(detail.getQuantity()) + "/" + detail.getUom(), " ") + "\r\n").getBytes();
				temp = new Byte[tb.length];
				StarPrinterUtility.CopyArray(tb, temp);
				commands.addAll(Arrays.asList(temp));
				commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));

				tb = (detail.getDesc1().trim() + "\r\n").getBytes();
				temp = new Byte[tb.length];
				StarPrinterUtility.CopyArray(tb, temp);
				commands.addAll(Arrays.asList(temp));

				if (!detail.getDesc2().trim().equals("")) {
					tb = (detail.getDesc2() + "\r\n").getBytes();
					temp = new Byte[tb.length];
					StarPrinterUtility.CopyArray(tb, temp);
					commands.addAll(Arrays.asList(temp));
				}

				if (!myPreferences.isHidePricing()) {
					String taxFlag = detail.getTaxable().trim().equals("Y") ? " T" : "  ";
					String sign = detail.getAllowReturn().trim().equals("Y") ? "-" : "";
					Double price;
					if (detail.getOverridePriceFlag())
						price = detail.getOverridePrice();
					else
						price = detail.getPrice();
					Double extPrice = Double.parseDouble(df.format(detail.getQuantity().doubleValue() * price.doubleValue()));
					creditTotal = Double.parseDouble(df.format(extPrice.doubleValue() + creditTotal));
					tb = (getPrintText(dividerString.trim().length(),
							detail.getQuantity() + " @ " + priceFormat.format(price) + "/" + detail.getUom(),
							sign + df.format(extPrice) + taxFlag, " ") + "\r\n").getBytes();
					temp = new Byte[tb.length];
					StarPrinterUtility.CopyArray(tb, temp);
					commands.addAll(Arrays.asList(temp));
				}
			}

			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			tb = ("\r\n" + getPrintText(dividerString.length() - 2, "Credit Total", "$-" + priceFormat.format(creditTotal), " ")
					+ "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));

			tb = dividerString.getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
		}

		if (saleList.size() > 0) {
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x61, 0x00 }));
			if (myPreferences.isHidePricing())
				heading = "\u001b-\u0001Products Sold              \t             Quantity\u001b-\0";
			else
				heading = "\u001b-\u0001Products Sold              \t           Ext. Price\u001b-\0";
			tb = ("\n" + heading + "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));

			double salesTotal = 0.0;
			for (OrderDetail detail : saleList) {
				commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
				if (!myPreferences.isHidePricing())
					tb = (detail.getItemNumber().trim() + "\r\n").getBytes();
				else
					tb = (getPrintText(dividerString.trim().length(), detail.getItemNumber().trim(),
							detail.getQuantity() + "/" + detail.getUom(), " ") + "\r\n").getBytes();
				temp = new Byte[tb.length];
				StarPrinterUtility.CopyArray(tb, temp);
				commands.addAll(Arrays.asList(temp));
				commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));

				tb = (detail.getDesc1().trim() + "\r\n").getBytes();
				temp = new Byte[tb.length];
				StarPrinterUtility.CopyArray(tb, temp);
				commands.addAll(Arrays.asList(temp));

				if (!detail.getDesc2().trim().equals("")) {
					tb = (detail.getDesc2() + "\r\n").getBytes();
					temp = new Byte[tb.length];
					StarPrinterUtility.CopyArray(tb, temp);
					commands.addAll(Arrays.asList(temp));
				}

				if (!myPreferences.isHidePricing()) {
					String taxFlag = detail.getTaxable().trim().equals("Y") ? " T" : "  ";
					String sign = detail.getAllowReturn().trim().equals("Y") ? "-" : "";
					Double price;
					if (detail.getOverridePriceFlag())
						price = detail.getOverridePrice();
					else
						price = detail.getPrice();
					Double extPrice = Double.parseDouble(df.format(detail.getQuantity().doubleValue() * price.doubleValue()));
					salesTotal = Double.parseDouble(df.format(extPrice.doubleValue() + salesTotal));
					tb = (getPrintText(dividerString.trim().length(),
							detail.getQuantity() + " @ " + priceFormat.format(price) + "/" + detail.getUom(),
							sign + df.format(extPrice) + taxFlag, " ") + "\r\n").getBytes();
					temp = new Byte[tb.length];
					StarPrinterUtility.CopyArray(tb, temp);
					commands.addAll(Arrays.asList(temp));
				}
			}

			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			tb = ("\r\n" + getPrintText(dividerString.length() - 2, "Sales Total", "$" + priceFormat.format(salesTotal), " ")
					+ "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
		}

		tb = dividerString.getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));
	}

	private void generateOrderDetailCommandSM400(ArrayList<Byte> commands) {
		Byte[] temp = new Byte[3];

		// Add features
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x01;
		commands.addAll(Arrays.asList(temp));
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		// split the lines into returned and sold items
		ArrayList<OrderDetail> returnList = new ArrayList<OrderDetail>();
		ArrayList<OrderDetail> saleList = new ArrayList<OrderDetail>();
		for (OrderDetail detail : orderDetailList) {
			if (detail.getAllowReturn().trim().equalsIgnoreCase("Y"))
				returnList.add(detail);
			else
				saleList.add(detail);
		}

		byte[] tb;
		if (saleList.size() > 0) {
			heading = "\u001b-\u0001Item        Qty Product Sold          \t       Weight    Price   Amount\u001b-\0";
			tb = ("\n" + heading).getBytes();
			temp = new Byte[tb.length];
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x61, 0x00 }));
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));

			double qtyTotal = 0.0;
			double amountTotal = 0.0;
			for (OrderDetail detail : saleList) {
				if (!myPreferences.isHidePricing()) {
					String itemText;
					if (!detail.getCustomerItemNo().trim().isEmpty())
						itemText = getPrintText(11, detail.getCustomerItemNo().trim(), "", " ");
					else
						itemText = getPrintText(11, detail.getItemNumber().trim(), "", " ");

					int qty = (int) detail.getQuantity().doubleValue();
					String qtyValue = String.format("%d", qty);
					String qtyText = qtyValue.length() >= 5 ? qtyValue + " "
							: getPrintText(5, "", String.format("%d", qty), " ") + " ";

					String desc1 = detail.getDesc1();
					if (detail.getDesc1().trim().length() >= 28)
						desc1 = detail.getDesc1().substring(0, 27);
					String descText = getPrintText(28, desc1.trim(), "", " ") + " ";
					String uomText = getPrintText(8, "", detail.getUom(), " ") + " ";

					String priceText;
					double amount;
					if (detail.getWeightType().equals("C")) {
						priceText = "";
						amount = 0.0;
					} else {
						priceText = getPrintText(9, "", df.format(detail.getOverridePriceFlag() ? detail.getOverridePrice() : detail.getPrice()), " ") + " ";
						double quantity = detail.getQuantity().doubleValue();
						double price;
						if (detail.getOverridePriceFlag())
							price = detail.getOverridePrice();
						else
							price = detail.getPrice();
						amount = quantity * price;
					}

					tb = ("\n" + itemText + qtyText + descText + uomText + priceText + getPrintText(9, "", df.format(amount), " "))
							.getBytes();
					temp = new Byte[tb.length];
					StarPrinterUtility.CopyArray(tb, temp);
					commands.addAll(Arrays.asList(temp));
					amountTotal = Double.parseDouble(df.format(amount + amountTotal));
					qtyTotal += detail.getQuantity().doubleValue();
				}
			}

			String lineItems = "Line Items " + saleList.size();
			String totalQty = "Sale Totals " + qtyFormat.format(qtyTotal);
			String totalAmount = "Total $" + df.format(amountTotal);
			tb = ("\r\n\r\n" + getPrintText(dividerString.length() - 1, lineItems, totalQty, totalAmount, " ")).getBytes();
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
		}

		if (returnList.size() > 0) {
			heading = "\u001b-\u0001Item        Qty Product Return          \t     Weight    Price   Amount\u001b-\0";
			tb = ("\r\n\r\n" + heading).getBytes();
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));

			double qtyTotal = 0.0;
			double amountTotal = 0.0;
			for (OrderDetail detail : returnList) {
				if (!myPreferences.isHidePricing()) {
					String itemText = !detail.getCustomerItemNo().trim().isEmpty()
							? getPrintText(11, detail.getCustomerItemNo().trim(), "", " ")
							: getPrintText(11, detail.getItemNumber().trim(), "", " ");

					// returned quantities are printed negative
					int qty = (int) detail.getQuantity().doubleValue() * -1;
					String qtyValue = String.format("%d", qty);
					String qtyText = qtyValue.length() >= 5 ? qtyValue + " "
							: getPrintText(5, "", String.format("%d", qty), " ") + " ";

					String desc1 = detail.getDesc1().trim();
					if (desc1.length() >= 28)
						desc1 = desc1.substring(0, 27);
					String descText = getPrintText(28, desc1, "", " ") + " ";

					String uomText;
					if (detail.getWeightType().trim().equals("C"))
						uomText = "";
					else
						uomText = getPrintText(8, "", detail.getUom(), " ") + " ";

					String priceText;
					double amount;
					if (detail.getWeightType().equals("C")) {
						priceText = getPrintText(9, "", df.format(detail.getUnitPrice()), " ") + " ";
						if (detail.getOverridePriceFlag())
							amount = detail.getQuantity().doubleValue() * detail.getOverridePrice() * -1.0;
						else
							amount = 0.0;
					} else {
						priceText = getPrintText(9, "", df.format(detail.getOverridePriceFlag() ? detail.getOverridePrice() : detail.getPrice()), " ") + " ";
						double quantity = detail.getQuantity().doubleValue();
						double price;
						if (detail.getOverridePriceFlag())
							price = detail.getOverridePrice();
						else
							price = detail.getPrice();
						amount = quantity * price * -1.0;
					}

					tb = ("\n" + itemText + qtyText + descText + uomText + priceText + getPrintText(9, "", df.format(amount), " "))
							.getBytes();
					temp = new Byte[tb.length];
					StarPrinterUtility.CopyArray(tb, temp);
					commands.addAll(Arrays.asList(temp));
					amountTotal = Double.parseDouble(df.format(amount + amountTotal));
					qtyTotal += detail.getQuantity().doubleValue();
				}
			}

			String lineItems = "Line Items " + returnList.size();
			String totalQty = "Return Totals " + qtyFormat.format(qtyTotal);
			String totalAmount = "Total $" + df.format(amountTotal);
			tb = ("\r\n\r\n" + getPrintText(dividerString.length() - 1, lineItems, totalQty, totalAmount, " ")).getBytes();
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
			commands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));
		}
	}

	private void generateOrderSummaryCommand(ArrayList<Byte> commands) {
		Byte[] temp = new Byte[3];

		// Add features
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x02;
		commands.addAll(Arrays.asList(temp));
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x01;
		commands.addAll(Arrays.asList(temp));

		String orderTotal = orderHeader.getOrderTotal();
		String subTotal = orderHeader.getSubTotal();
		String tax = orderHeader.getTax();
		String discount = orderHeader.getDiscount();
		String amountReceived;
		double balanceDue;
		heading = "\u001b-\u0001              \t                                  \u001b-\0";

		String tb = "";
		String printText = "";
		if (!myPreferences.isHidePricing()) {
			printText = getPrintText(WIDTH_SM_T30, "Subtotal", "$" + subTotal, " ");
			tb = printText + "\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));

			if (Double.valueOf(discount) != 0) {
				printText = getPrintText(WIDTH_SM_T30, "Discount", "$" + discount, " ");
				tb = printText + "\r\n";
				temp = new Byte[tb.getBytes().length];
				StarPrinterUtility.CopyArray(tb.getBytes(), temp);
				commands.addAll(Arrays.asList(temp));
			}

			printText = getPrintText(WIDTH_SM_T30, "Tax", "$" + tax, " ");
			tb = printText + "\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));

			String value = orderHeader.getOrderType().equals("S") ? "Sale Total" : (orderHeader.getOrderType().equals("O") ? "Order Total" : "");
			printText = getPrintText(WIDTH_SM_T30, value, "$" + orderTotal, " ");
			tb = printText + "\r\n\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));
		}

			if (orderHeader.getStatus().trim().equals("quote")) {
				tb = "Quotation Only!\r\n\r\n";
				temp = new Byte[tb.getBytes().length];
				StarPrinterUtility.CopyArray(tb.getBytes(), temp);
				commands.addAll(Arrays.asList(temp));
			} else if (!myPreferences.isHidePricing()) {

			amountReceived = df.format(depositAmount);
			printText = getPrintText(WIDTH_SM_T30, "Received Amt", "$" + amountReceived, " ");
			tb = printText + "\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));

			balanceDue = Double.parseDouble(orderTotal) - depositAmount;
			printText = getPrintText(WIDTH_SM_T30, "Balance Due", "$" + df.format(balanceDue), " ");
			tb = printText + "\r\n\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));

			temp = new Byte[3];
			temp[0] = 0x1b;
			temp[1] = 0x45;
			temp[2] = 0x01;
			commands.addAll(Arrays.asList(temp));

			temp[0] = 0x1b;
			temp[1] = 0x61;
			temp[2] = 0x00;
			commands.addAll(Arrays.asList(temp));

			heading = "\u001b-\u0001Received Amt Information          \t        Amount\u001b-\0";

			tb = "\n" + heading + "\r\n";
			temp = new Byte[tb.getBytes().length];
			StarPrinterUtility.CopyArray(tb.getBytes(), temp);
			commands.addAll(Arrays.asList(temp));
			temp = new Byte[3];
			temp[0] = 0x1b;
			temp[1] = 0x45;
			temp[2] = 0x00;
			commands.addAll(Arrays.asList(temp));

			String paymentType;
			String authCode;
			String amount;
			Deposit dep;
			for (int x = 0; x < depositList.size(); x++) {
				dep = depositList.get(x);
				paymentType = dep.getPaymentTypeDisplay();
				authCode = dep.getCheckNumber();
				amount = "$" + df.format(dep.getTenderAmt());
				
				if (paymentType.trim().equalsIgnoreCase("Credit Card")) {
					authCode = dep.getLast4Digits().trim();
					paymentType = "Credit";
				} else if (paymentType.trim().equalsIgnoreCase(""))
					break;
				printText = getPrintText(heading.trim().length()-5, paymentType, authCode, amount, " ");
				tb =  printText + "\r\n";
				temp = new Byte[tb.getBytes().length];
				StarPrinterUtility.CopyArray(tb.getBytes(), temp);
				commands.addAll(Arrays.asList(temp));


			}

		}

		// Print customer signature 
		if(!orderHeader.getSignature().trim().equals("")){
			PrintBitmapImage(commands, orderHeader);
		}
		
		
		// the thanks
		temp = new Byte[3];
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		temp[0] = 0x1b;
		temp[1] = 0x45;	
		temp[2] = 0x00;

		commands.addAll(Arrays.asList(temp));
		
		tb = "\r\nThanks for your business \r\n" + myPreferences.getName() + "\r\n";
		temp = new Byte[tb.getBytes().length];
		StarPrinterUtility.CopyArray(tb.getBytes(), temp);
		commands.addAll(Arrays.asList(temp));
		
		if(!myPreferences.getQRInformation().trim().isEmpty())
			StarPrinterUtility.starMobileGenerateQRCodeCommand(commands, myPreferences.getQRInformation().trim());
		
		tb = "\r\n" + S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(), "yyyyMMdd.HH:mm:ss.SSSZ", "EEEE, MMMM dd, yyyy hh:mm a")  + "\r\n\r\n\r\n\r\n";
		temp = new Byte[tb.getBytes().length];
		StarPrinterUtility.CopyArray(tb.getBytes(), temp);
		commands.addAll(Arrays.asList(temp));

	}

	private void generateOrderSummaryCommandSM400(ArrayList<Byte> commands) {
		Byte[] temp = new Byte[3];

		byte[] tb;
		String printText = "";

		tb = dividerString.getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));

		// Add features
		temp = new Byte[3];
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x02;
		commands.addAll(Arrays.asList(temp));
		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x01;
		commands.addAll(Arrays.asList(temp));

		String orderTotal = orderHeader.getOrderTotal();
		String subTotal = orderHeader.getSubTotal();
		String tax = orderHeader.getTax();
		String discount = orderHeader.getDiscount();
		String amountReceived;
		double balanceDue;
		heading = "\u001b-\u0001              \t                                  \u001b-\0";


		if (!myPreferences.isHidePricing()) {
			printText = getPrintText(heading.length() - 7, "Subtotal", "$" + subTotal, " ");
			tb = (printText + "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));

			if (Double.valueOf(discount) != 0) {
				printText = getPrintText(heading.length() - 7, "Discount", "$" + discount, " ");
				tb = (printText + "\r\n").getBytes();
				temp = new Byte[tb.length];
				StarPrinterUtility.CopyArray(tb, temp);
				commands.addAll(Arrays.asList(temp));
			}

			printText = getPrintText(heading.length() - 7, "Tax", "$" + tax, " ");
			tb = (printText + "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));

			printText = getPrintText(heading.length() - 7, "Order Total", "$" + orderTotal, " ");
			tb = (printText + "\r\n\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
		}

			if (orderHeader.getStatus().trim().equals("quote")) {
				tb = "Quotation Only!\r\n\r\n".getBytes();
				temp = new Byte[tb.length];
				StarPrinterUtility.CopyArray(tb, temp);
				commands.addAll(Arrays.asList(temp));
			}

			else if (!myPreferences.isHidePricing()){

			amountReceived = df.format(depositAmount);
			printText = getPrintText(heading.length() - 7, "Amt Received", "$" + amountReceived, " ");
			tb = (printText + "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));

			balanceDue = Double.parseDouble(orderTotal) - depositAmount;
			printText = getPrintText(heading.length() - 7, "Balance Due", "$" + df.format(balanceDue), " ");
			tb = (printText + "\r\n\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));

			temp = new Byte[3];
			temp[0] = 0x1b;
			temp[1] = 0x45;
			temp[2] = 0x01;
			commands.addAll(Arrays.asList(temp));

			temp[0] = 0x1b;
			temp[1] = 0x61;
			temp[2] = 0x00;
			commands.addAll(Arrays.asList(temp));


			heading = "\u001b-\u0001Amt Received Information          \t                             Amount\u001b-\0";
			tb = ("\n" + heading + "\r\n").getBytes();
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));

			temp = new Byte[3];
			temp[0] = 0x1b;
			temp[1] = 0x45;
			temp[2] = 0x00;
			commands.addAll(Arrays.asList(temp));

			for (Deposit dep : depositList) {

				String paymentType = dep.getPaymentTypeDisplay();
				String authCode = dep.getCheckNumber();
				String amount = "$" + df.format(dep.getTenderAmt());

				if (paymentType.trim().equalsIgnoreCase("Credit Card")) {
					authCode = dep.getLast4Digits().trim();
					paymentType = "Credit";
				} else if (paymentType.trim().equalsIgnoreCase(""))
					break;

				printText = getPrintText(heading.trim().length() - 9, paymentType, authCode, amount, " ");
				tb = ((dep.getVoidStatus().trim().equals("Y") ? (printText + " VOID") : (printText + "     ")) + "\r\n").getBytes();

				temp = new Byte[tb.length];
				StarPrinterUtility.CopyArray(tb, temp);
				commands.addAll(Arrays.asList(temp));

			}

		}

		// Print customer signature
		if (!orderHeader.getSignature().trim().equals("")) {
			PrintBitmapImage(commands, orderHeader);
		}

		// the thanks
		temp = new Byte[3];
		temp[0] = 0x1b;
		temp[1] = 0x61;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		temp[0] = 0x1b;
		temp[1] = 0x45;
		temp[2] = 0x00;
		commands.addAll(Arrays.asList(temp));

		temp[0] = 0x1D;
		temp[1] = 0x21;
		temp[2] = 0x00;

		commands.addAll(Arrays.asList(temp));

		if (!myPreferences.getQRInformation().trim().isEmpty())
			StarPrinterUtility.starMobileGenerateQRCodeCommand(commands, myPreferences.getQRInformation().trim());

		tb = ("\r\n" + S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(), "yyyyMMdd.HH:mm:ss.SSSZ", "EEEE, MMMM dd, yyyy hh:mm a")  + "\r\n\r\n\r\n\r\n").getBytes();
		temp = new Byte[tb.length];
		StarPrinterUtility.CopyArray(tb, temp);
		commands.addAll(Arrays.asList(temp));

	}
	
	

	public static void PrintBitmapImage(ArrayList<Byte> commands, OrderHeader orderHeader) {

		Bitmap image;
		byte[] tb;
		Byte[] temp;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 4;
		options.inPreferredConfig = Bitmap.Config.RGB_565;	
		 byte[] decodedString = Base64.decode(orderHeader.getSignature(), Base64.DEFAULT);

         image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, null);
		StarBitmap starbitmap = new StarBitmap(image, false, 384);
		
		try {
			tb = new byte[] {0x1d, 0x24, 0x01, 0x20 };
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));
			
			tb = starbitmap.getImageEscPosDataForPrinting(true, false);
			temp = new Byte[tb.length];
			StarPrinterUtility.CopyArray(tb, temp);
			commands.addAll(Arrays.asList(temp));

			
		} catch (StarIOPortException e) {}
	}

	private String getPrintText(int paperSize, String leftText, String rightText, String separator) {

		String toPrint = leftText.trim();


		for (int u = 0; u < (paperSize - leftText.trim().length()-rightText.length()); u++)
			toPrint += separator;

		
		toPrint += rightText.trim();

		return toPrint;
	}
	
	private String getPrintText(int paperSize, String leftText, String middleText, String rightText, String separator) {
		String toPrint = leftText.trim();

		// left column is padded to a fixed width
		for (int u = 1; u < (15 - leftText.trim().length()); u++)
			toPrint += separator;

		toPrint += middleText.trim();

		int padding = paperSize - toPrint.length() - rightText.trim().length();
		for (int u = 1; u < padding; u++)
			toPrint += separator;

		toPrint += rightText;

		return toPrint;
	}

	private static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

}
