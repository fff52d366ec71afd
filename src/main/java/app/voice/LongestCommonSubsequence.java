/*
 * Computes the length of the longest common subsequence of two strings with a dynamic-programming
 * table, and prints one such subsequence to standard output. Empty or null input gives 0.
 */
package app.voice;

import android.text.TextUtils;

public class LongestCommonSubsequence {
	public static int lcsLength(String str1, String str2) {
		if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) return 0;

	    char[] str1Chars = str1.toCharArray();
	    char[] str2Chars = str2.toCharArray();
	    int m = str1Chars.length;
	    int n = str2Chars.length;
	     
	    // c[i][j] is the LCS length of the suffixes starting at i and j, filled from the ends
	    // backwards.
	    int[][] c = new int[m + 1][n + 1];
	    int i, j;
	    for (i = m - 1; i >= 0; i--)
	    {
	        for (j = n - 1; j >= 0; j--)
	        {
	            if (str1Chars[i] == str2Chars[j])
	                c[i][j] = c[i + 1][j + 1] + 1;
	            else
	                c[i][j] = Math.max(c[i +1][j], c[i][j+1]);
	        }
	    }
	 
	    
	    // Walks the table from the start and prints each matched character: for abc and ac it
	    // prints ac, and c[0][0] is 2.
	    i = 0;
	    j = 0;
	    while (i < m && j < n)
	    {
	        if (str1Chars[i] == str2Chars[j])
	        {
	            System.out.print(str1Chars[i]);
	            i++;
	            j++;
	        }
	        else if (c[i + 1][j] >= c[i][j + 1])
	            i++;
	        else
	            j++;
	    }

	    return c[0][0];
	}

}
