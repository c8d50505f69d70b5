package com.belnodex.smartnet.model;

/**
 * One operator row: its opcode (opId), name and type (M prepaid, D DTH, P postpaid, or a utility).
 */
public class OperatorList {
    /**
     * Plain strings, none checked, so any may be null.
     */
    String opId, opName, opType;

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }
}
