/*
 * Accumulates total and free space for three categories, user, admin and copy, each held in an
 * Allocation the constructor creates so the increment methods never meet null. getTotal sums the
 * three totals and ignores free.
 */
package com.zennoro.inform.data.provisioning.aggregate;

public class TPDSpaceAllocation {
	
	private Allocation user = null;
	private Allocation admin = null;
	private Allocation copy = null;
	
	public TPDSpaceAllocation() {
		user = new Allocation();
		admin = new Allocation();
		copy = new Allocation();
	}
	
	public void incrementUser(long total, long free) {
		user.incrementTotal(total);
		user.incrementFree(free);
	}
	
	public void incrementAdmin(long total, long free) {
		admin.incrementTotal(total);
		admin.incrementFree(free);
	}
	
	public void incrementCopy(long total, long free) {
		copy.incrementTotal(total);
		copy.incrementFree(free);
	}

	public long getTotal() {
		return user.total + admin.total + copy.total;
	}
	
	public Allocation getUser() {
		return user;
	}
	
	public Allocation getAdmin() {
		return admin;
	}
	
	public Allocation getCopy() {
		return copy;
	}
	
	public class Allocation {
		
		protected long total = 0;
		protected long free = 0;
		
		public void incrementTotal(long total) {
			this.total += total;
		}
		
		public void incrementFree(long free) {
			this.free += free;
		}
		
		public long getTotal() {
			return total;
		}
		
		public long getFree() {
			return free;
		}
		
		/**
		 * Derived on each call as total minus free; with total 100 and free 30 it returns 70.
		 */
		public long getUsed() {
			return total - free;
		}
	}
}
