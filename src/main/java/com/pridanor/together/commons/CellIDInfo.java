package com.pridanor.together.commons;

/**
 * One cell seen by the phone; radioType is "gsm" or "cdma".
 */
public class CellIDInfo {
    public int cellId;
    public int lac;
    public int signal;
    public int systemId;
    public String radioType;
}
