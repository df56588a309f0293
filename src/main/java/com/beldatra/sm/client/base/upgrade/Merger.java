/*
 * Copies setting values from an older style configuration file into its newer counterpart while
 * keeping the newer file's layout. For each old/new pair, both files are loaded through
 * CommStyleManager. The new file's areas, nested descriptors and PARA entries are then walked and
 * matched against the old file, and each matched PARA takes the old value before the new file is
 * written back. Entries found only in the old file are dropped, and entries found only in the new
 * file keep their defaults.
 */
package com.beldatra.sm.client.base.upgrade;

import com.beldatra.iview.commstyle.commini.AreaDescContainer;
import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.commstyle.commini.CommStyleManager;
import com.beldatra.iview.commstyle.commini.DescContainer;
import com.beldatra.iview.commstyle.commini.xmlbind.PARA;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.io.File;

public class Merger
{
    private static IviewLogger log =SMTraceProxy.getLogger(Merger.class);
    
    /**
     * Each row is an {old path, new path} pair; a null or empty array does nothing.
     */
    public static	void merge(String[][] files)
    {
        if (files != null && files.length > 0)
        {
            for (String[] file : files)
            {
                merge(file[0], file[1]);
            }
        }
    }

    
    /**
     * srcDir is joined to fileName by plain concatenation, so it must end with a separator. After
     * the rename, File.delete removes srcDir only when it has become empty.
     */
    public static void move(String srcDir, String destDir, String fileName)
    {
    	File srcFile = new File(srcDir + fileName);
    	File dir = new File(destDir);
    	dir.mkdirs();
    	srcFile.renameTo(new File(dir, srcFile.getName()));
    	new File(srcDir).delete();
    }
    
    /**
     * When either file cannot be loaded, the pair is logged and skipped, and the new file stays
     * untouched.
     */
    private static void merge(String oldFile, String newFile)
    {
    	CommStyleInfo from = CommStyleManager.getInstance().getAbsCommStyleFile(oldFile);
    	CommStyleInfo to = CommStyleManager.getInstance().getAbsCommStyleFile(newFile);
    	if (null != from && null != to)
    	{
    		merge(from, to);
    	}
    	else
    	{
    		log.error("fail to merge. from or to is null.");
    	}
    }
    
    /**
     * Named areas are looked up by name. Unnamed ones pair with the old area at the same index
     * only when that area is also unnamed. The new file is written back even if no area matched.
     */
    private static void merge(CommStyleInfo from, CommStyleInfo to)
    {
    	int count = to.getAreaDescContainerCount();
    	for (int i = 0; i < count; i++)
    	{
    		AreaDescContainer toArea = to.getAreaDescContainer(i);
    		String toAreaName = toArea.getAreaName();
    		if (isValid(toAreaName))
    		{
    			AreaDescContainer fromArea = from.getAreaDescContainer(toAreaName);
    			if (fromArea != null)
    			{
    				merge(fromArea, toArea);
    			}
    		}
    		else
    		{
    			// unnamed areas are matched by position; the old file may have no area there
    			AreaDescContainer fromArea = from.getAreaDescContainer(i);
    			if (fromArea != null && !isValid(fromArea.getAreaName()))
    			{
    				merge(fromArea, toArea);
    			}
    		}
    	}
        to.writeBack();
    }
    
    private static void merge(AreaDescContainer fromArea, AreaDescContainer toArea)
    {
        int count = toArea.getDescContainerCount();
        for (int i = 0; i < count; i++)
        {
        	DescContainer toDesc = toArea.getDescContainer(i);
        	String toDescName = toDesc.getDescName();
        	DescContainer fromDesc = fromArea.getDescContainer(toDescName);
        	if (fromDesc != null)
        	{
        		merge(fromDesc, toDesc);
        	}
        }
    }
    
    /**
     * Child descriptors are merged first, then this descriptor's own PARA values.
     */
    private static void merge(DescContainer fromDesc, DescContainer toDesc)
    {
        int count = toDesc.getDescContainerCount();
        for (int i = 0; i < count; i++)
        {
        	DescContainer toDescContainer = toDesc.getDescContainer(i);
        	String toDescName = toDescContainer.getDescName();
        	DescContainer fromDescContainer = fromDesc.getDescContainer(toDescName);
        	if (fromDescContainer != null)
        	{
        		merge(fromDescContainer, toDescContainer);
        	}
        }
        mergeValue(fromDesc, toDesc);
    }
    
    /**
     * A PARA keeps its value unless the old descriptor has one with the same name; for example,
     * new "timeout"=30 and old "timeout"=60 leaves 60.
     */
    private static void mergeValue(DescContainer fromDesc, DescContainer toDesc)
    {
        int count = toDesc.getParasItemCount();
        for (int i = 0; i < count; i++)
        {
        	PARA toPara = toDesc.getParasItem(i);
        	if (null != toPara)
        	{
        		String toParaName = toPara.getName();
        		PARA fromPara = fromDesc.getParasItem(toParaName);
        		if (fromPara != null)
        		{
        			toPara.setValue(fromPara.getValue());
        		}
        	}
        }
    }

    /**
     * A name made only of whitespace counts as valid.
     */
    private static boolean isValid(String str)
    {
        return str != null && !"".equals(str);
    }
}
