package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.CompanyInfo;
import com.talrorel.mobileFoodPOS.Object.OpenAR;
import com.talrorel.mobileFoodPOS.Object.Payment;
import com.talrorel.mobileFoodPOS.Object.StarBitmap;
import com.talrorel.mobileFoodPOS.R;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileARPaymentReceipt {
    private DecimalFormat df= new DecimalFormat("0.00");
    private String heading = "";
    private String modelName = "";
    private String dividerString = "";
    private Context context;
    private Payment payment;
    private MyPreferences myPreferences;
    private Account account;
    private OpenARPaymentHeaderDb paymentHeaderDb;
    private boolean useLogo;

    public StarMobileARPaymentReceipt(Context context){
        this.context=context;
        myPreferences = new MyPreferences(context);
        account = myPreferences.getAccount();
        modelName = myPreferences.getMobilePrinterModelName();
        useLogo = context.getResources().getBoolean(R.bool.useLogo);
        if(modelName.trim().startsWith("SM-T30"))
            dividerString="------------------------------------------------";
        else if(modelName.trim().startsWith("SM-T40"))
            dividerString="---------------------------------------------------------------------";
    }
    public ArrayList<Byte> generatePrintCommand(String invNo, String customer, String batchKey){
        ArrayList<Byte> commands = new ArrayList<>();
        paymentHeaderDb = new OpenARPaymentHeaderDb(context);
        df.setRoundingMode(RoundingMode.HALF_UP);
        paymentHeaderDb.open();
        payment = paymentHeaderDb.getPayment(invNo,customer,batchKey);
        paymentHeaderDb.close();

        if(modelName.trim().startsWith("SM-T30")) {
            if(useLogo)
                StarPrinterUtility.generateStartMobileLogoImageCommand(commands,context, R.drawable.s2kmobile_logo,modelName);
            generateCompanyInfoCommand(commands);
            generatePaymentHeaderCommand(commands);
            generatePaymentDetailCommand(commands);
            generatePaymentSummaryCommand(commands);
        }
        else if(modelName.trim().startsWith("SM-T40")) {
            if(useLogo)
                StarPrinterUtility.generateStartMobileLogoImageCommand(commands,context, R.drawable.s2kmobile_logo,modelName);
            generatePaymentHeaderCommandSM400(commands);
            generatePaymentDetailCommandSM400(commands);
            generatePaymentSummaryCommandSM400(commands);
        }

        return commands;
    }
    private void generateCompanyInfoCommand(ArrayList<Byte> commands) {
        CompanyInfo company = myPreferences.getCompanyInfo();
        if(company.getAddress3().trim().equals(""))
            company.setAddress2(company.getAddress2().trim() + ", " + company.getCountry().trim());
        else
            company.setAddress3(company.getAddress3().trim() + ", " + company.getCountry().trim());

        Byte b[] = new Byte[]{0x1b, 0x61, 0x01};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x45, 0x01};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        byte[] bytes = ("\n"+ company.getName().trim() + "\r\n").getBytes();
        Byte k[] = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        bytes = (company.getAddress1().trim() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        bytes = (company.getAddress2().trim() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        bytes = (company.getAddress3().trim() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        bytes = ("Phone: " + company.getPhone().trim() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        b = new Byte[]{0x1b, 0x45, 0x00};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));


        bytes = ("------------------------------------------------"+ "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

    }
    private void generatePaymentHeaderCommandSM400(ArrayList<Byte> commands) {

        Byte b[] = new Byte[]{0x1b, 0x61, 0x00};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x45, 0x01};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        byte[] bytes = (payment.getPaymentDate().trim()+ "\r\n").getBytes();
        Byte k[] = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        b = new Byte[]{0x1b, 0x61, 0x00};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));


        bytes = ("Account Number: "+account.getCustomer().trim()+"\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        b = new Byte[]{0x1b, 0x45, 0x00};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));


        bytes = (account.getCname().trim() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        bytes = (account.getCaddress1().trim() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        if (!account.getCaddress2().trim().equals("")) {
            bytes = (account.getCaddress2().trim() + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);
            commands.addAll(Arrays.asList(k));
        }
        if (!account.getCaddress3().trim().equals("")) {
            bytes = (account.getCaddress3().trim() + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);
            commands.addAll(Arrays.asList(k));
        }

        bytes = (account.getCcity().trim()+", " + account.getCstate()+" "+ account.getCzip() + " "+account.getCcountry() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

    }

    private void generatePaymentHeaderCommand(ArrayList<Byte> commands) {

        Byte b[] = new Byte[]{0x1b, 0x61, 0x01};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x45, 0x01};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        byte[] bytes = (payment.getPaymentDate().trim()+ "\r\n\r\n").getBytes();
        Byte k[] = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));


        b = new Byte[]{0x1b, 0x61, 0x00};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));


        bytes = ("Account Number: "+account.getCustomer().trim()+"\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        b = new Byte[]{0x1b, 0x45, 0x00};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        bytes = (account.getCname().trim() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        bytes = (account.getCaddress1().trim() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        if (!account.getCaddress2().trim().equals("")) {
            bytes = (account.getCaddress2().trim() + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);
            commands.addAll(Arrays.asList(k));
        }
        if (!account.getCaddress3().trim().equals("")) {
            bytes = (account.getCaddress3().trim() + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);
            commands.addAll(Arrays.asList(k));
        }

        bytes = (account.getCcity().trim()+", " + account.getCstate()+" "+ account.getCzip() + " "+account.getCcountry() + "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

    }
    private void generatePaymentDetailCommandSM400(ArrayList<Byte> commands) {

        Byte b[] = new Byte[]{0x1b, 0x45, 0x01};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));


        b = new Byte[]{0x1b, 0x61, 0x00};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        // ESC - n: underline on (1) / off (0)
        heading = "\u001b-\u0001" + "Invoice Number     Invoice Amount       Due Amount   "+ "\t"+"     Paid Amount" + "\u001b-\0";
        byte[] bytes = ("\n"+heading + "\r\n").getBytes();
        Byte k[] = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        ArrayList<OpenAR> openArList = payment.getOpenARList();
        double paymentTotal=0;
        if(!payment.getPaymentTotal().trim().isEmpty())
            paymentTotal = Double.valueOf(payment.getPaymentTotal());
        double totalPaid=0;

        for(OpenAR openAR: openArList){
            totalPaid+=openAR.getCurrentAmount();
             String partial="P";
            if(df.format(openAR.getDueAmount()).trim().equals(df.format(openAR.getCurrentAmount()).trim()))
                partial=" ";
            String row = getPrintText(15,openAR.getInv().trim(),"", " ")
                            + getPrintText(18,"", "$" + df.format(openAR.getInvAmt()), " ")
                            + getPrintText(17,"", "$" + df.format(openAR.getDueAmount()),  " ")
                            + getPrintText(19,"", "$" + df.format(openAR.getCurrentAmount())+partial, " ");

            bytes = (row + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);

            commands.addAll(Arrays.asList(k));
        }

        if(totalPaid<paymentTotal){
            String overRow = getPrintText(dividerString.length()-1,"Over Payment","$"+ df.format(paymentTotal-totalPaid), " ");
            bytes = (overRow + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);
            commands.addAll(Arrays.asList(k));
        }

        bytes = (dividerString).getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

    }
    private void generatePaymentDetailCommand(ArrayList<Byte> commands) {

        Byte b[] = new Byte[]{0x1b, 0x45, 0x01};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));


        b = new Byte[]{0x1b, 0x61, 0x00};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        // ESC - n: underline on (1) / off (0)
        heading = "\u001b-\u0001" + "Invoice Number      Due Amount      "+ "\t"+" Paid Amount" + "\u001b-\0";
        byte[] bytes = ("\n"+heading + "\r\n").getBytes();
        Byte k[] = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        double paymentTotal=0;
        if(!payment.getPaymentTotal().trim().isEmpty())
            paymentTotal = Double.valueOf(payment.getPaymentTotal());
        double totalPaid=0;
        for(OpenAR openAR: payment.getOpenARList()){
            totalPaid+=openAR.getCurrentAmount();
             String partial="P";
            if(df.format(openAR.getDueAmount()).trim().equals(df.format(openAR.getCurrentAmount()).trim()))
              partial=" ";
            String row = getPrintText(15,openAR.getInv(),"", " ")
                    + getPrintText(15,"", "$" + df.format(openAR.getDueAmount()),  " ")
                    + getPrintText(18,"", "$" + df.format(openAR.getCurrentAmount())+partial, " ");
            bytes = (row + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);

            commands.addAll(Arrays.asList(k));
        }

        if(totalPaid<paymentTotal){
            String overRow = getPrintText(dividerString.length()-1,"Over Payment","$"+ df.format(paymentTotal-totalPaid) + " ", " ");
            bytes = (overRow + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);
            commands.addAll(Arrays.asList(k));
        }

        bytes = ("------------------------------------------------"+ "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

    }
    private void generatePaymentSummaryCommandSM400(ArrayList<Byte> commands) {
        Byte b[] = new Byte[]{0x1b, 0x61, 0x02};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x45, 0x01};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        byte[] bytes = ("Total Payment $" + payment.getPaymentTotal()+ "\r\n").getBytes();
        Byte k[] = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        bytes = ("\nPaid using " + payment.getPaymentType()+ "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        if(!payment.getCheckNumber().trim().equals("")) {
            bytes = (payment.getCheckNumber() + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);
            commands.addAll(Arrays.asList(k));
        }

        b = new Byte[]{0x1b, 0x45, 0x00};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x61, 0x01};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        if(!payment.getSignature().trim().equals(""))
            PrintBitmapImage(commands,payment);

        b = new Byte[]{0x1b, 0x45, 0x00};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x61, 0x00};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        bytes = ("Thanks for your business "+ "\r\n"+myPreferences.getName()+ "\r\n\r\n\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

    }
    private void generatePaymentSummaryCommand(ArrayList<Byte> commands) {
        Byte b[] = new Byte[]{0x1b, 0x61, 0x02};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x45, 0x01};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        byte[] bytes = ("Total Payment $" + payment.getPaymentTotal()+ "\r\n").getBytes();
        Byte k[] = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        bytes = ("\nPaid using " + payment.getPaymentType()+ "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

        if(!payment.getCheckNumber().trim().equals("")) {
            bytes = (payment.getCheckNumber() + "\r\n").getBytes();
            k = new Byte[bytes.length];
            StarPrinterUtility.CopyArray(bytes, k);
            commands.addAll(Arrays.asList(k));
        }
        b = new Byte[]{0x1b, 0x45, 0x00};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x61, 0x01};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        if(!payment.getSignature().trim().equals(""))
            PrintBitmapImage(commands,payment);

        b = new Byte[]{0x1b, 0x45, 0x00};  // ESC E n   //Set/cancel bold printing  (0:cancel, 1-255 set)
        commands.addAll(Arrays.asList(b));

        b = new Byte[]{0x1b, 0x61, 0x00};  // ESC a n  //Alignment (0:left, 1:center, 2:right)
        commands.addAll(Arrays.asList(b));

        bytes = ("Thanks for your business "+ "\r\n"+myPreferences.getName()+ "\r\n").getBytes();
        k = new Byte[bytes.length];
        StarPrinterUtility.CopyArray(bytes, k);
        commands.addAll(Arrays.asList(k));

    }
    public static void PrintBitmapImage(ArrayList<Byte> commands,Payment payment){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] decodedString = Base64.decode(payment.getSignature(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, null);
        StarBitmap starbitmap = new StarBitmap(decodedByte, false, 384);
        try {
            byte[] command = starbitmap.getImageEscPosDataForPrinting(true, false);
            Byte k[] = new Byte[command.length];
            StarPrinterUtility.CopyArray(command, k);
            commands.addAll(Arrays.asList(k));
        }catch(StarIOPortException e){

        }
    }
    private String getPrintText(int length,String txName, String price, String appendTxt) {

        String priceTxt = txName.trim();
        int spacelen = length - txName.trim().length() - price.trim().length();
        for (int i = 0; i < spacelen; i++) {
            priceTxt = priceTxt + appendTxt;
        }
        priceTxt = priceTxt + price.trim();
        return priceTxt;
    }
    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
