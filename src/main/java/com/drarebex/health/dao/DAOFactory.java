package com.drarebex.health.dao;

/**
 * Hands out the data access objects; each opens the database per call, so no Context is kept here.
 */
public class DAOFactory {

    public static User_InfoDAO getUserInfoDAOInstance() {
        return new User_InfoDAOImpl();
    }

    public static User_RecordDAO getUserRecordDAOInstance() {
        return new User_RecordDAOImpl();
    }

    public static Ble_DeviceDAO getBleDeviceDAOInstance() {
        return new Ble_DeviceDAOImpl();
    }

    public static AlarmDAO getAlarmDAOInstance() {
        return new AlarmDAOImpl();
    }

    public static DeleteRecordDAO getDeleteRecordDAOInstance() {
        return new DeleteRecordDAOImpl();
    }

    public static User_HeartRecordDAO getUserHeartRecordDAOInstance() {
        return new User_HeartRecordDAO() {
        };
    }

    public static User_RecordSumDAO getUserRecordSumDAOInstance() {
        return new User_RecordSumDAOImpl();
    }
}
