/*
 * Helpers for blank and empty-date checks, date parsing, and note encryption. _encrypt and
 * _decrypt both get their Cipher from _cipher. _cipher hashes the password string with SHA-256
 * into a 256-bit AES key and sets up GCM with a 128-bit tag, so a text opens only with the exact
 * same string. The stored form is Base64 of the 12-byte IV followed by the cipher text and tag.
 */
package my.quarivia.keepmynotes;

import anywheresoftware.b4a.BA;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class core {
public static String  _process_globals() throws Exception{
return "";
}
public static boolean  _isblank(BA _ba,String _text) throws Exception{
return _text==null || _text.trim().length()==0;
}
public static boolean  _isemptydate(BA _ba,String _date) throws Exception{
// A blank value, the literal "null" and the all-zero timestamp all count as empty, and
// _datetoticks maps each of them to 0.
return _isblank(_ba,_date) || _date.equals("null") || _date.equals("0000-00-00 00:00:00");
}
// Ticks of a "yyyy-MM-dd HH:mm:ss" date; an empty date is 0.
public static long  _datetoticks(BA _ba,String _date) throws Exception{
if (_isemptydate(_ba,_date)) { 
return 0;}
// Returns milliseconds since the epoch, read in the formatter's default time zone; a string that
// does not parse throws to the caller.
return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",BA.cul).parse(_date).getTime();
}
// AES-GCM with a key from the password; the text is Base64 of IV + cipher text.
public static String  _encrypt(BA _ba,String _text,String _password) throws Exception{
byte[] _iv = new byte[12];
new SecureRandom().nextBytes(_iv);
byte[] _data = _cipher(Cipher.ENCRYPT_MODE,_password,_iv).doFinal(_text.getBytes(StandardCharsets.UTF_8));
// copyOf makes room after the IV and the cipher bytes fill it from offset 12. For example, "hello"
// is 5 bytes, GCM adds a 16-byte tag to give 21, so 33 bytes in all, or 44 Base64 characters.
byte[] _all = Arrays.copyOf(_iv,12+_data.length);
System.arraycopy(_data,0,_all,12,_data.length);
return Base64.getEncoder().encodeToString(_all);
}
// The plain text, or "<Invalid password>" when the password does not open it.
public static String  _decrypt(BA _ba,String _text,String _password) throws Exception{
try {
byte[] _all = Base64.getDecoder().decode(_text);
// The first 12 bytes are the IV and the rest goes to doFinal; bad Base64, input too short, or a
// tag check that fails under a wrong password all throw and end in the catch.
return new String(_cipher(Cipher.DECRYPT_MODE,_password,Arrays.copyOf(_all,12)).doFinal(_all,12,_all.length-12),StandardCharsets.UTF_8);
} 
       catch (Exception e) {
return "<Invalid password>";
 }
}
public static String  _decryptwithhash(BA _ba,String _text,String _hash) throws Exception{
// The stored hash is passed to _decrypt as the key text, so it goes through the same SHA-256 step
// as a password.
return _decrypt(_ba,_text,_hash);
}
private static Cipher  _cipher(int _mode,String _password,byte[] _iv) throws Exception{
byte[] _key = MessageDigest.getInstance("SHA-256").digest(_password.getBytes(StandardCharsets.UTF_8));
Cipher _c = Cipher.getInstance("AES/GCM/NoPadding");
_c.init(_mode,new SecretKeySpec(_key,"AES"),new GCMParameterSpec(128,_iv));
return _c;
}
}
