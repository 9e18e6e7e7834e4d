package vallerix.vallerix;

/**
 * Builds a flat JSON object by string concatenation.
 */
public class JSONResultBuilder {

    private String _jsonPacket = "";
    private boolean _success;

    private String _callback = "";
    private String _deviceID = "";
    private String _operationStatus = "";
    private String _operationData = "";
    private String _errorStr;


    public void setCallback(String value){
        _callback = value;
    }

    public void setDeviceID(String value){
        _deviceID = value;
    }

    public void setOperationStatus(String value){
        _operationStatus = value;
    }

    public void setOperationData(String value){
        _operationData = value;
    }

    public void setSuccess(boolean value){
        _success = value;
    }

    public void setErrorStr(String value){
        _errorStr = value;
    }

    public String BuildJSONResultStr(){
        _jsonPacket = "{";

        if(_success){
            _jsonPacket += "\"result\":\"success\",";
        }
        else {
            _jsonPacket += "\"result\":\"fail\",";
            // Only the error text is escaped. Backslashes go first so the quote escapes are not
            // doubled. A null error becomes "null".
            _jsonPacket += "\"error\":\"" + String.valueOf(_errorStr).replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
        }

        if(_deviceID != "") { _jsonPacket += "\"deviceID\":\"" + _deviceID + "\","; }
        if(_operationStatus != "") { _jsonPacket += "\"status\":\"" + _operationStatus + "\","; }
        // operationData is inserted raw, so it must already be "key":value pairs, optionally
        // ending in a comma.
        if(_operationData != "") { _jsonPacket += _operationData; }
        // Drops the trailing comma. A success with no other fields gives {"result":"success"}.
        if(_jsonPacket.endsWith(",")) { _jsonPacket = _jsonPacket.substring(0, _jsonPacket.length() - 1); }
        _jsonPacket += "}";

        return _jsonPacket;
    }


}
