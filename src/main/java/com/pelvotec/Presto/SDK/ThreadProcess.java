/*
 * AsyncTask that restores engine files in the background and, back on the UI thread, starts the
 * cheat scan through Presto.Scan_Cheats. It also carries an update routine: Update downloads
 * version.ini from the server chosen by address[count], reads the expected CRC32 of the engine,
 * data and x86 engine files, and compares each one with the CRC of the local copy under dataPath.
 * Any mismatched file is downloaded into the cache directory, copied into dataPath and the cached
 * copy deleted. dataPath and the expected CRCs are static, so they are shared across instances and
 * persist between runs.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ThreadProcess extends AsyncTask<Integer, String, String> {
    /**
     * Index 0 is the list of checksums; indices 1 to 3 are the files it describes, in the same
     * order as the lines of that list.
     */
    private static String[] downFiles = {"version.ini","ATG_E.sec","libData.so","ATG_E_x86.sec"}; //update파일리스트
    /**
     * Index into address; it selects which server Update talks to.
     */
    private static int count = 0;//업데이트 서버 선택
    private static String dataPath = "";//데이터 저장경로
    private static String engineCrc = "";//서버수신용 엔진crc
    private static String dbCrc = "";//서버수신용 데이터crc
    private static String enginex86Crc = "";//서버수신용 x86 엔진crc
    public static String ResultScan="";
    private Context mContext;
    private String[] address = {"https://restapi.fs.ncloud.com/presto-update1/","https://files.example/files/","https://s3-ap-northeast-1.amazonaws.com/presto-update1/files/"}; //update 서버접속주소
    public ThreadProcess(Context context, int _option) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        // 데이터 저장경로 설정
        dataPath = mContext.getFilesDir().getPath();
        // Keeps the parent of the files directory with its trailing slash, e.g.
        // "/data/user/0/pkg/files" becomes "/data/user/0/pkg/".
        dataPath = dataPath.substring(0,dataPath.lastIndexOf("/")+1);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Integer... params) {
        Utils.RecoveryFiles(mContext);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread after RecoveryFiles finishes, so the scan starts only after files
        // are restored.
        Presto.Scan_Cheats();

    }
    /**
     * Returns false when any expected CRC is empty or a needed download fails.
     */
    private boolean Update(){//수신서버의 엔진 최신버전/사용가능 여부 체크 후 필요시 다운로드 받아서 엔진 업데이트
        try {
            String fileInfo = null;
            File engineFile;
            File dbFile;
            File enginex86File;
            String e_crc = "";
            String d_crc = "";
            String e_x86_crc = "";


            //수신서버의 텍스트 파일 다운로드후 CRC 처리
            fileInfo = CheckFile(address[count],downFiles[0]);
            if(fileInfo != null){
                // Expects one "name,crc" entry per CRLF line, with the engine first, the data file
                // second and the x86 engine third.
                String[] enginefileInfo = fileInfo.split("\r\n");
                if(enginefileInfo[0] != null && enginefileInfo[0].contains("ATG_E.sec")){//엔진 파일 crc추출
                    // Takes everything after the first comma, e.g. "ATG_E.sec, 1a2b3c" gives
                    // "1a2b3c".
                    engineCrc = enginefileInfo[0].substring(enginefileInfo[0].indexOf(",")+1).trim();
                }
                if(enginefileInfo[1] != null && enginefileInfo[1].contains("libData.so")){//데이터 파일 crc 추출
                    dbCrc = enginefileInfo[1].substring(enginefileInfo[1].indexOf(",")+1).trim();
                }
                if(enginefileInfo[2] != null && enginefileInfo[2].contains("ATG_E_x86.sec")){//x86 엔진 파일 crc 추출

                    enginex86Crc = enginefileInfo[2].substring(enginefileInfo[2].indexOf(",")+1).trim();
                }
            }


            //crc 정보가 없으면 실패
            if(engineCrc.equals("") || dbCrc.equals("") || enginex86Crc.equals("") ){
                return false;
            }

            engineFile = new File(dataPath+downFiles[1]);
            dbFile = new File(dataPath+downFiles[2]);
            enginex86File = new File(dataPath+downFiles[3]);


            //다운받은 파일 crc check후 동일하지 않으면 다운로드
            if(engineFile.exists()){
                // Long.toHexString gives lowercase hex without leading zeros, so the server value
                // must use the same form to match, e.g. 0x0000abcd becomes "abcd".
                e_crc = Long.toHexString(Utils_CRC32.crc32file(dataPath+downFiles[1])).trim();
            }

            if(dbFile.exists()){
                d_crc = Long.toHexString(Utils_CRC32.crc32file(dataPath+downFiles[2])).trim();
            }
            if(enginex86File.exists()){
                e_x86_crc = Long.toHexString(Utils_CRC32.crc32file(dataPath+downFiles[3])).trim();
            }

            // A missing local file leaves e_crc empty, which never equals a non-empty expected
            // CRC, so the file is downloaded.
            if( !engineCrc.equals(e_crc)){

                if(!DownloadFile(address[count],downFiles[1])){ //다운로드 실패시
                    return false;
                }
                //다운로드후 파일을 복사 후 원본파일 삭제
                CopyFile(mContext.getCacheDir().getPath()+"/"+downFiles[1],dataPath+downFiles[1]);
                File f = new File(mContext.getCacheDir().getPath()+"/"+downFiles[1]);
                f.delete();

            }

            if( !dbCrc.equals(d_crc)){
                if(!DownloadFile(address[count],downFiles[2])){
                    return false;
                }
                //다운로드후 파일을 복사 후 원본파일 삭제
                CopyFile(mContext.getCacheDir().getPath()+"/"+downFiles[2],dataPath+downFiles[2]);
                File f = new File(mContext.getCacheDir().getPath()+"/"+downFiles[2]);
                f.delete();


            }

            // The x86 engine is fetched only on devices whose primary ABI is x86; other devices
            // skip it even when the CRC differs.
            if( !enginex86Crc.equals(e_x86_crc) && Build.CPU_ABI.equals("x86")){

                if(!DownloadFile(address[count],downFiles[3])){ //다운로드 실패시
                    return false;
                }
                //다운로드후 파일을 복사 후 원본파일 삭제
                CopyFile(mContext.getCacheDir().getPath()+"/"+downFiles[3],dataPath+downFiles[3]);
                File f = new File(mContext.getCacheDir().getPath()+"/"+downFiles[3]);
                f.delete();

            }

        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return true;
    }


    private String  CheckFile(String addr, String fileName) throws MalformedURLException, FileNotFoundException, IOException{ //인터넷에서 파일정보 체크
        HttpURLConnection c = null;
        InputStream in = null;
        StringBuilder fileInfo = new StringBuilder();
        try{
            // The file name is appended directly to the server address, which therefore must end
            // with a slash.
            URL u = new URL(addr + fileName);

            c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("Connection", "close");
            in = c.getInputStream();
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1){
                fileInfo.append(new String(buffer));
            }
        }catch (Exception e){
            // Any failure yields null, which makes Update skip parsing and fall through to the
            // empty-CRC check.
            return null;
        }finally {
            if(c != null) c.disconnect();
            if(in != null) in.close();
        }
        return fileInfo.toString();
    }

    private boolean DownloadFile(String addr,String fileName) throws MalformedURLException, FileNotFoundException, IOException{
        HttpURLConnection c = null;
        FileOutputStream f = null;
        InputStream in = null;

        try {
            URL u = new URL(addr + fileName);

            c = (HttpURLConnection) u.openConnection();
            // Shorter timeouts than CheckFile, 2000 ms for both connecting and reading.
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("Connection", "close");
            long contentLength = c.getContentLength();
            //목적지폴더/파일명 생성
            File cacheDir = mContext.getCacheDir();

            // Writes into the cache directory under the same file name, overwriting an earlier
            // partial copy.
            f = new FileOutputStream(new File(cacheDir+"/"+fileName));
            in = c.getInputStream();

            byte[] buffer = new byte[8192];  //8k
            int len1 = 0;
            while ((len1 = in.read(buffer)) != -1) {

                f.write(buffer, 0, len1);
                f.flush();
            }

            return true;
        }catch (Exception e){
            // Any failure, including a timeout partway through, returns false so Update stops
            // before copying.
            return false;
        }finally{//모든 닫기 작업을 모아서 처리
            if(c != null) c.disconnect();
            if(f != null) f.close();
            if(in != null) in.close();
        }

    }

    /**
     * Errors are only printed, so a failed copy still lets Update delete the cached file
     * afterwards.
     */
    private void CopyFile(String srcFile,String desFile){//파일 카피
        File inFile = new File(srcFile);
        File outFile = new File(desFile);

        InputStream in = null;
        OutputStream out = null;

        try{
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);

            byte[] buf = new byte[1024];
            int len;
            while((len = in.read(buf)) > 0){
                out.write(buf,0,len);
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(in != null) in.close();
                if(out != null) out.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
}
