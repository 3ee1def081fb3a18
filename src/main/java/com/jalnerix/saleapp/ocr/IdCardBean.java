package com.jalnerix.saleapp.ocr;

import java.io.Serializable;

/**
 * Every field starts null and each getter returns null until its setter is called.
 */
public class IdCardBean implements Serializable {

	/**
	 * The UID stays at 1, so a renamed field reads back as null from older serialized data instead
	 * of failing.
	 */
	private static final long serialVersionUID = 1L;

	private IdCardItemBean Addr;

	private IdCardItemBean Birt;

	private IdCardItemBean Folk;

	private IdCardItemBean Issue;

	private IdCardItemBean Name;

	private IdCardItemBean Num;

	private IdCardItemBean Sex;

	private IdCardItemBean Valid;

	/**
	 * @return Addr
	 */
	public IdCardItemBean getAddr()
	{
		return Addr;
	}

	/**
	 * @return Birt
	 */
	public IdCardItemBean getBirt()
	{
		return Birt;
	}

	/**
	 * @return Folk
	 */
	public IdCardItemBean getFolk()
	{
		return Folk;
	}

	/**
	 * @return Issue
	 */
	public IdCardItemBean getIssue()
	{
		return Issue;
	}

	/**
	 * @return Name
	 */
	public IdCardItemBean getName()
	{
		return Name;
	}

	/**
	 * @return Num
	 */
	public IdCardItemBean getNum()
	{
		return Num;
	}

	/**
	 * @return Sex
	 */
	public IdCardItemBean getSex()
	{
		return Sex;
	}

	/**
	 * @return Valid
	 */
	public IdCardItemBean getValid()
	{
		return Valid;
	}

	/**
	 * @param addr 要设置的 Addr
	 */
	public void setAddr(IdCardItemBean addr)
	{
		Addr = addr;
	}

	/**
	 * @param birt 要设置的 Birt
	 */
	public void setBirt(IdCardItemBean birt)
	{
		Birt = birt;
	}

	/**
	 * @param folk 要设置的 Folk
	 */
	public void setFolk(IdCardItemBean folk)
	{
		Folk = folk;
	}

	/**
	 * @param issue 要设置的 Issue
	 */
	public void setIssue(IdCardItemBean issue)
	{
		Issue = issue;
	}

	/**
	 * @param name 要设置的 Name
	 */
	public void setName(IdCardItemBean name)
	{
		Name = name;
	}

	/**
	 * @param num 要设置的 Num
	 */
	public void setNum(IdCardItemBean num)
	{
		Num = num;
	}

	/**
	 * @param sex 要设置的 Sex
	 */
	public void setSex(IdCardItemBean sex)
	{
		Sex = sex;
	}

	/**
	 * @param valid 要设置的 Valid
	 */
	public void setValid(IdCardItemBean valid)
	{
		Valid = valid;
	}

}
