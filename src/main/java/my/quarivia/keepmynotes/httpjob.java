/*
 * Holds one HTTP request and its outcome. _download2 builds a GET URL and _poststring sets a body,
 * and both hand the job to httputils2service. That service fills _success, _response or
 * _errormessage and then raises jobdone with this job.
 */
package my.quarivia.keepmynotes;

import anywheresoftware.b4a.BA;

import java.net.URLEncoder;

public class httpjob {
public BA ba;
public boolean _success = false;
public String _errormessage = "";
public String _link = "";
public String _postdata = null;
public String _response = "";
public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
ba = _ba;
return "";
}
// GET with the parameters as name, value, name, value...
public String  _download2(String _url,String[] _parameters) throws Exception{
StringBuilder _sb = new StringBuilder(_url);
// Parameters come in name and value pairs, each URL-encoded as UTF-8; the first pair is joined
// with "?" and every later one with "&".
for (int _i = 0; _i < _parameters.length; _i += 2) {
_sb.append(_i==0 ? "?" : "&").append(URLEncoder.encode(_parameters[_i],"UTF8")).append("=").append(URLEncoder.encode(_parameters[_i+1],"UTF8"));
}
_link = _sb.toString();
httputils2service._submitjob(this);
return "";
}
public String  _poststring(String _url,String _text) throws Exception{
_link = _url;
_postdata = _text;
httputils2service._submitjob(this);
return "";
}
public String  _getstring() throws Exception{
return _response;
}
public String  _release() throws Exception{
_response = "";
return "";
}
}
