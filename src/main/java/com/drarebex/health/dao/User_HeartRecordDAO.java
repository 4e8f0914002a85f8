/*
 * Declares no methods; DAOFactory hands out an empty anonymous instance of it.
 */
package com.drarebex.health.dao;

public interface User_HeartRecordDAO {
}
