package zenvetia.crypto.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class LogUtil {

     boolean filecheck = false;
     String  filename  = null;
     File    file = null;
     FileOutputStream fileoutputstream = null;

     public LogUtil(String filename)
     {
         /**
          * 생성자.<br>
          * 로그파일명을 읽어 인스턴스를 생성.<br>
          * @param filename : 로그파일명
          */
         try
         {
             this.filename  = filename;
             this.file      = new File(filename);
             // If the file was absent, the first filewrite creates it; every later write appends.
             this.filecheck = file.exists();
             file = null;
         } catch(Exception e)
         {
             System.out.println("LogUtil Exception: " + e.toString());
         }
     }

     public boolean filewrite(String data){
         /**
          * 파일쓰기.<br>
          * 주어진 문자열을 쓴다.(인코딩은 EUC-KR)<br>
          * @param data : 쓸 문자열
          */
        return filewrite(data, "EUC-KR");
     }

     /**
      * Each call opens and closes its own stream. Any exception, including an unknown encoding
      * name, is printed and false is returned.
      */
     public boolean filewrite(String data, String encode){
         /**
          * 파일쓰기.<br>
          * 주어진 문자열을 필요한 인코딩방식을 이용해 쓴다.<br>
          * @param data : 쓸 문자열
          * @param encode : 문자열 인코딩
          */
        try
        {
         if(!filecheck)
         {
             fileoutputstream = new FileOutputStream(filename,false);
             filecheck = true;
             fileoutputstream.write(data.getBytes(encode));
             fileoutputstream.flush();
             close();
             return true;
         } else
         {
             fileoutputstream = new FileOutputStream(filename,true);
             fileoutputstream.write(data.getBytes(encode));
             fileoutputstream.flush();
             close();
             return true;
         }
        } catch(Exception e){System.out.println("LogUtil Exception: " + e.toString()); if(fileoutputstream != null) close();}
        return false;
     }

     /**
      * Exceptions are printed, not thrown, including when no stream has been opened yet.
      */
     public void close(){
         /**
          * 스트림 닫기.<br>
          */
      try
       {
        fileoutputstream.close();
       } catch(Exception e)
       {
        System.out.println("LogUtil Exception: " + e.toString());
       }
     }

     /**
      * 날자 문자열 생성(yyyyMMdd)<br>
      * @return String: yyyyMMdd 형태의 문자열
      */
     public static String getDateString(){
        try
        {
         Calendar calendar = Calendar.getInstance();
         int iYear = calendar.get(Calendar.YEAR);
         // Calendar.MONTH counts from 0, hence the +1. Month and day are zero-padded, so month 3,
         // day 5 gives the suffix "0305".
         int iMon  = calendar.get(Calendar.MONTH) + 1;
         int iDay  = calendar.get(Calendar.DAY_OF_MONTH);

         String today = Integer.toString(iYear)
                        + (iMon<10?"0"+Integer.toString(iMon):Integer.toString(iMon))
                        + (iDay<10?"0"+Integer.toString(iDay):Integer.toString(iDay));
         return today;
        } catch(Exception e){
            System.out.println("LogUtil Exception: " + e.toString());
            return "";
        }
     }
}
