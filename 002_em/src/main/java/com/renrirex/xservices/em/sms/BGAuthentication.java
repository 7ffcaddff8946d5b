package com.renrirex.xservices.em.sms;

import java.rmi.RemoteException;

public interface BGAuthentication extends java.rmi.Remote {

    /**
     * 登录服务
     * @param loginName 登录名
     * @param password 密码
     * @param ipAddress ip地址
     * @return  sessionID
     * @throws RemoteException
     */
    public String loginWithIpAddress(String loginName, String password, String ipAddress) throws java.rmi.RemoteException;

    /**
     * 登录服务
     * @param loginName 登录名
     * @param password 密码
     * @return sessionID
     * @throws RemoteException
     */
    public String login(String loginName, String password) throws java.rmi.RemoteException;

    /**
     * 登出接口
     * @param strSessionID 会话id
     */
    public void logoff(String strSessionID) throws java.rmi.RemoteException;

    /**
     * 改变登录密码
     * @param loginName 登录名
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param ipAddress ip地址
     * @throws RemoteException
     */
    public void changePasswordWithIpAddress(String loginName, String oldPassword, String newPassword, String ipAddress) throws java.rmi.RemoteException;

    /**
     * 改变登录密码
     * @param loginName 登录名
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @throws RemoteException
     */
    public void changePassword(String loginName, String oldPassword, String newPassword) throws java.rmi.RemoteException;
}
