/*
 * Static helpers for an SDK. RecoveryFiles copies fixed bundled assets into the parent of the
 * app's files directory, and getCPUABI returns the full path of the copied file that matches the
 * device ABI, so the copy must happen before that path is used. The other helpers encrypt a string
 * with a password-based cipher and Base64, hash a string to MD5 hex, read the app's version name,
 * list APK paths under /data/app/, fetch the current Application via reflection, and run a command
 * to capture its output. Failures are reported as false, null or an empty string rather than
 * thrown.
 */
package com.pelvotec.Presto.SDK;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Utils {
	/**
	 * Copies every listed asset into the app data directory, overwriting existing files. It
	 * continues past a failing file and returns true only if all five copies succeeded.
	 */
	static boolean RecoveryFiles(Context mContext) {
		
		boolean result;
		
		
		String[] files = {"ATG_E.sec", "libData.so","ATG_E_x64.sec","ATG_E_x86.sec","ATG_E_x86_64.sec"};
		String dataPath = mContext.getFilesDir().getPath();	// /data/user/0/{패키지이름}/files
        // Cutting after the last slash keeps the trailing separator, so "/data/user/0/pkg/files"
        // becomes "/data/user/0/pkg/". getCPUABI builds the same directory, so both methods agree
        // on where the files live.
        dataPath = dataPath.substring(0, dataPath.lastIndexOf("/")+1);	// /data/user/0/{패키지이름}/
		
        result = true;
		for(int i=0; i<files.length; i++) {
        		   
	        File dir = new File(dataPath);		        
            File outfile = new File(dir, files[i]);
            
            AssetManager assetManager = mContext.getResources().getAssets();
            try {
	            // read bytes from asset files
	            InputStream inputStream = assetManager.open(files[i], AssetManager.ACCESS_BUFFER);
	            long filesize = inputStream.available();    // file size
	            // The whole asset is held in memory as one array sized from available().
	            byte[] tempdata = new byte[(int)filesize];
	            inputStream.read(tempdata); // 한번에 다 읽어옴
	            inputStream.close();
	            
	            // createNewFile returns false when the file already exists, and the stream below
	            // then truncates and rewrites it.
	            outfile.createNewFile();
	            FileOutputStream fileOut = new FileOutputStream(outfile);
	            fileOut.write(tempdata);
	            fileOut.close();
            } catch (IOException e) {
            	
            	result = false;
        	    System.out.println("Exception : " + e.getMessage());
        	}
		}

		return result;
	}

	/**
	 * Derives a key from pass_phrase, salt and iterations with PBEWithMD5AndDES, encrypts the
	 * EUC-KR bytes of data, and returns Base64 text, or null on any failure. DEFAULT Base64 flags
	 * insert line breaks into long output.
	 */
	static String encrypt_Text (String data, byte[] salt, String pass_phrase, int iterations) {
        String plaintext = data;
        try
        {
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            
            PBEKeySpec pks = new PBEKeySpec(pass_phrase.toCharArray());
            SecretKey sk = skf.generateSecret(pks);
            PBEParameterSpec pps = new PBEParameterSpec(salt, iterations);
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.ENCRYPT_MODE, sk, pps);
            plaintext = Base64.encodeToString(cipher.doFinal(plaintext.getBytes("euc-kr")), Base64.DEFAULT);     
        }
        catch (Exception e)
        {
            e.printStackTrace();
            plaintext = null;
        }

        return plaintext;
    }
	
	/**
	 * Returns null if the package lookup fails.
	 */
	static String getVersionName(Context mContext)
	{	String version = null;
		
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		return version;
		
	}
	
	/**
	 * Builds a comma-terminated list of APK paths under /data/app/, such as
	 * "/data/app/a/base.apk,/data/app/b/base.apk,". On an exception, the paths gathered so far are
	 * kept and the last inspected path is logged.
	 */
	static String Applist(Context mContext)
	{
		String Applist = "";
		PackageInfo pi = null;
		
		try
		{
		    List<PackageInfo> apps = mContext.getPackageManager().getInstalledPackages(0);
		    for(int i = 0;i < apps.size();i++)
		    {
		    		pi = apps.get(i);
		        	if(pi.applicationInfo.sourceDir.startsWith("/data/app/"))
		        		Applist += pi.applicationInfo.sourceDir +",";
		     }

		 }
		 catch(Exception e)
		 {
				 System.out.println("Applist_" +(pi == null || pi.applicationInfo == null ? null : pi.applicationInfo.sourceDir)+"_"+ e.toString());
				 
		 }
								
										
		return Applist;
		
	}
	
	/**
	 * Maps Build.CPU_ABI to one of the files copied by RecoveryFiles. arm64-v8a maps to the _x64
	 * file, and any unlisted ABI falls back to ATG_E.sec.
	 */
	static String getCPUABI(Context mContext)
	{
		String osATG;
		
        if(Build.CPU_ABI.equals("x86"))
        	osATG = "ATG_E_x86.sec";
        else if(Build.CPU_ABI.equals("x86_64")) 
        	osATG = "ATG_E_x86_64.sec";
        else if(Build.CPU_ABI.equals("arm64-v8a")) 
        	osATG = "ATG_E_x64.sec";
        else
        	osATG = "ATG_E.sec";
        
		String dataPath = mContext.getFilesDir().getPath();	// /data/user/0/{패키지이름}/files
		dataPath = dataPath.substring(0, dataPath.lastIndexOf("/")+1);	// /data/user/0/{패키지이름}/
		
		return dataPath + osATG;
	}
	
	static String getMD5Hash(String params) {
        String hash = null;
        try {
	        MessageDigest m = MessageDigest.getInstance("MD5");	
	        // getBytes uses the platform default charset, so the hash of non-ASCII input depends
	        // on it.
	        m.update(params.getBytes());
	        // Signum 1 keeps the digest positive, and %032x pads with zeros, so a digest starting
	        // with zero bytes still gives 32 hex characters.
	        BigInteger i = new BigInteger(1, m.digest());
	        
	        hash = String.format("%032x", i); 
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return hash;
    }
	
	/**
	 * currentApplication is a static method, so it is invoked with a null receiver. Any reflection
	 * failure propagates to the caller.
	 */
	public static Application getApplicationUsingReflection() throws Exception {
	    return (Application) Class.forName("android.app.ActivityThread")
	            .getMethod("currentApplication").invoke(null, (Object[]) null);
	}
	
	/**
	 * Runs cmd, reads its stdout in 4096-char chunks until end of stream, and returns the text;
	 * stderr is not read. Returns null if exec or reading throws. The finally block closes the
	 * readers and destroys the process on both paths.
	 */
	public static String execByRuntime(String cmd) {
		Process process = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;
		try {
			StringBuilder builder = null;
			char[] buffer = null;
			int bytesRead = 0;
			
			process = Runtime.getRuntime().exec(cmd);
			reader = new InputStreamReader(process.getInputStream());
			bufferedReader = new BufferedReader(reader);
			
			buffer = new char[4096];
			builder = new StringBuilder();
			while ((bytesRead = bufferedReader.read(buffer)) > 0) {
					builder.append(buffer, 0, bytesRead);
			}
			return builder.toString();
			} catch (Exception e) {
					e.printStackTrace();
			} finally {
				
				if (reader != null) {
					try {
						reader.close();
					} catch (Throwable t) {}
				}
					
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Throwable t) {}
				}

				if (process != null) {
					try {
						process.destroy();
					} catch (Throwable t) {}
				}
			}

			return null;
		}
}
