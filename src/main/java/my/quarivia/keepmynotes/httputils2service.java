/*
 * Runs each httpjob's request on a new thread and reports the result through the job's BA. The
 * request is a POST with a JSON content type only when _postdata is set. jobdone is raised on
 * success, on an error status and on an exception alike, so a resumable sub waiting on the job
 * always resumes.
 */
package my.quarivia.keepmynotes;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class httputils2service {
public static String  _process_globals() throws Exception{
return "";
}
// Runs the request off the main thread, then raises jobdone on the job's module with the job as sender.
public static void  _submitjob(final httpjob _job) throws Exception{
new Thread(new Runnable() {
@Override
public void run() {
try {
HttpURLConnection _con = (HttpURLConnection) new URL(_job._link).openConnection();
if (_job._postdata != null) { 
_con.setDoOutput(true);
_con.setRequestProperty("Content-Type","application/json");
try (OutputStream _out = _con.getOutputStream()) {
_out.write(_job._postdata.getBytes(StandardCharsets.UTF_8));
}
 }
// Integer division groups status codes by hundreds, so only 200 to 299 count as success.
_job._success = _con.getResponseCode()/100==2;
InputStream _in = _job._success ? _con.getInputStream() : _con.getErrorStream();
// The stream can be null, for example an error status with no body, and then the stored text is
// empty.
String _body = _in==null ? "" : new String(_in.readAllBytes(),StandardCharsets.UTF_8);
if (_job._success) { 
_job._response = _body;}
else {
_job._errormessage = _body;}
 } 
       catch (Exception e) {
_job._success = false;
_job._errormessage = e.toString();
 }
_job.ba.raiseEventFromDifferentThread(_job,null,0,"jobdone",true,new Object[]{_job});
}
}).start();
}
}
